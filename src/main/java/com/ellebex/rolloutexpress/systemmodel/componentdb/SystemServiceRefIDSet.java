package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * A typed <code>Set</code> which holds IDs of
 * {@link SystemServiceRef SystemServiceRef} instances
 *
 */
public class SystemServiceRefIDSet extends TypedSet
  implements IDResolvingTypedSet
{

    /**
     * No-arg constuctor, for clients to create empty sets.
     *
     */
    public SystemServiceRefIDSet()
    {
        super();
    }
  
  /**
     * Populates the new set with the provided collection of IDs
     *
     * @param c  the collection to populate the set with
     * 
     * @throws  ClassCastException
     *    if any element of the given Collection is not a   
     *    {@link SystemServiceRefID SystemServiceRef}
     *
     */
    public SystemServiceRefIDSet(Collection c)
    {
        super();
        // Elements go through the set's own add path, so the element rules in the javadoc above
        // apply to the whole collection.
        addAll(c);
    }

    /* 
     * Returns an array containing all of the elements in this collection.
     * 
     * @override
     * @return an array containing all of the elements in this collection.
     * 
     */
    public Object[] toArray()
    {
        // Returns a SystemServiceRefID[] rather than an Object[], so callers may cast the result
        // to that array type.
        return toIDArray();
    }
    
    /** empty array initialized once for use by all instances  */
    private static final SystemServiceRefID[] EMPTY_ARR 
        = new SystemServiceRefID[0];
    
    /** 
     * Returns an array containing the persistent identifiers ()IDs)
     * of all of the elements held in this collection.
     * 
     * @return an array containing the ID for each element
     * in this collection.
     * 
     */
    public SystemServiceRefID[] toIDArray()
    {
        return toIDArray(EMPTY_ARR);
    }

    /** 
     * Returns an array containing the persistent identifiers ()IDs)
     * of all of the elements held in this collection.  The array
     * passed as a parameter is used if it is large enough to contain 
     * all of the elements in this collection.  Otherwise, a new array
     * is allocated.
     * 
     * @param arr the lookup array.
     * 
     * @return an array containing the ID for each element
     * in this collection.
     * 
     */
    public SystemServiceRefID[] toIDArray(SystemServiceRefID[] arr)
    {
        return (SystemServiceRefID[])super.toArray(arr);
    }

    /**
     * Checks whether an element is valid for this collection
     * 
     * @param obj the object to check
     * 
     * @exception NullPointerException if the element is null
     * @exception ClassCastException if the element is not 
     *                               a SystemServiceRefsID.
     */
    protected void checkElement(Object obj)
    {
        // A null passes the cast and reaches the explicit check. A value of the wrong type fails
        // with ClassCastException first.
        SystemServiceRefID  id = (SystemServiceRefID) obj;
        
        if (id == null) {
            throw new NullPointerException();
        }
    }

    /**
     * ID-resolving interface method.
     * 
     * {@link IDResolvingTypedSet#getByIDsQuery() IDResolvingTypedSet}
     *
     */
    public MultiSystemServiceRefQuery getByIDsQuery()
    {
        // The query is built from an array copy, so elements added later are not part of it.
        return MultiSystemServiceRefQuery.byIDs(toIDArray());
    }
    
    /**
     * ID-resolving interface method.
     * 
     * {@link IDResolvingTypedSet#resolveIDs()}
     *
     */
    public MultiSelectableObjectQuery resolveIDs()
    {
        // The same query as getByIDsQuery, typed for the IDResolvingTypedSet interface.
        return getByIDsQuery();
    }
        
    
    



}  // end class SystemServiceRefIDSet
