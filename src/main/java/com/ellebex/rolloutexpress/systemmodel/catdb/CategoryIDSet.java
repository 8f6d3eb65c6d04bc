/*
 * Provides a TypedSet for CategoryIDs that can turn itself into a query for the matching
 * categories. checkElement casts each element, so a non-CategoryID is refused with
 * ClassCastException and a null with NullPointerException. toArray is overridden to return a
 * CategoryID array, and resolveIDs builds MultiCategoryQuery.byIDs from the set's contents at call
 * time.
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

public class CategoryIDSet
    extends TypedSet
    implements IDResolvingTypedSet
{

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    public CategoryIDSet () {
        super();
    }
    
    public CategoryIDSet (Collection c)
        {
        super();
        addAll(c);
    }

    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // ACCESSORS/MODIFIERS
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    public Object[] toArray ()
        {
        // Returns a real CategoryID array, so callers may cast the result of toArray to
        // CategoryID[].
        return toIDArray();
    }
    
    /**
     * A shared zero-length array used only as a type hint. Under the Collection.toArray contract,
     * a fresh array of the right size is returned when the set is not empty.
     */
    private static final CategoryID[] EMPTY_ARR = new CategoryID[0];
    
    public CategoryID[] toIDArray ()
        {
        return toIDArray(EMPTY_ARR);
    }
    
    public CategoryID[] toIDArray (CategoryID[] arr)
        {
        return (CategoryID[]) super.toArray(arr);
    }
    
    protected void checkElement (Object inElt)
        {
        // The cast comes first, so a wrong type fails with ClassCastException. A null passes the
        // cast and is then refused here.
        CategoryID id = (CategoryID) inElt;
        if (id == null) {
            throw new NullPointerException();
        }
    }

    public MultiCategoryQuery getByIDsQuery ()
        {
        // The query uses a snapshot of the IDs taken now, so later changes to the set don't affect
        // it.
        return MultiCategoryQuery.byIDs(toIDArray());
    }
    
    public MultiSelectableObjectQuery resolveIDs ()
        {
        return getByIDsQuery();
    }

}
