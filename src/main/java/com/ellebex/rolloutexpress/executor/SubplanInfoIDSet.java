/*
 * Holds only non-null SubplanInfoIDs, returns them as a SubplanInfoID array, and turns them into
 * one query for the matching SubplanInfo objects.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.executor.query.MultiSubplanInfoQuery;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * Stores a set of SubplanInfoIDs
 */
public class SubplanInfoIDSet
    extends TypedSet
    implements IDResolvingTypedSet
{
    ////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////

    public SubplanInfoIDSet() {
    }

    public SubplanInfoIDSet(Collection c) {
        this.addAll(c);
    }

    ////////////////////////////////////////////////////////////
    // Value-retrieval Methods
    ////////////////////////////////////////////////////////////

    public Object[] toArray() {
        // Overridden so that even the untyped toArray returns a SubplanInfoID array.
        return toIDArray();
    }

    /**
     * Used only as the element-type template for toArray, so one shared empty instance is enough.
     */
    private static final SubplanInfoID[] EMPTY_ARR  =
    new SubplanInfoID[0];

    public SubplanInfoID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }
    
    public SubplanInfoID[] toIDArray(SubplanInfoID[] arr) {
        return (SubplanInfoID[])(super.toArray(arr));
    }

    ////////////////////////////////////////////////////////////
    // Guts
    ////////////////////////////////////////////////////////////

    protected void checkElement(Object obj) {
        // The cast rejects any other type with ClassCastException before the null check; null
        // passes the cast and is then rejected.
        SubplanInfoID id = (SubplanInfoID)obj;
        if ( id == null ) {
            throw new NullPointerException();
        }
    }

    public MultiSelectableObjectQuery resolveIDs()
    {
        return MultiSubplanInfoQuery.
            byIDs(toIDArray());
    }
}
