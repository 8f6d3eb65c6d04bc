package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * A typed set of HostSearchIDs.
 */
public class HostSearchIDSet extends TypedSet implements IDResolvingTypedSet {
    /**
     * Creates an empty HostSearchIDSet.
     */
    public HostSearchIDSet() {
        super();
    }
    
    
    /**
     * Creates a HostSearchIDSet from the specified Collection.
     */
    public HostSearchIDSet(Collection c) {
        // Elements are added one by one through addAll, so an element that is not a HostSearchID,
        // or is null, is rejected the same way as in add.
        addAll(c);
    }
    

    /**
     * Returns an array of Object containing the HostSearchIDs in this set in unspecified
     * order.
     *
     * @return an array containing all the HostSearchIDs in this set in unspec order.
     */
    public Object[] toArray() {
        // Overridden so that callers always get an array whose runtime type is HostSearchID[].
        return toIDArray();
    }
   
    
    /**
     * A shared zero-length array that only supplies the element type to toIDArray.
     */
    private static final HostSearchID[] EMPTY_ARR = new HostSearchID[0];
    
    
    /**
     * Returns an array containing all the HostSearchIDs in this set in arbitrary
     * order.
     *
     * @return an array containing all the HostSearchIDs in this set in arbitrary
     * order.
     */
    public HostSearchID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }
    
    
    /**
     * Returns an array containing all the HostSearchIDs in this set in arbitrary
     * order.
     *
     * @return an array containing all the HostSearchIDs in this set in arbitrary
     * order.
     *
     * @throws ArrayStoreException the runtime type of the specified array is 
     *        not a supertype of runtime type of all HostSearchIDs added to this 
     *        set.
     */
    public HostSearchID[] toIDArray(HostSearchID[] arr) {
        return (HostSearchID[])super.toArray(arr);
    }
        
    
    protected void checkElement(Object obj) {
        // The cast throws ClassCastException for any other type, and a null element is refused
        // with NullPointerException.
        HostSearchID id = (HostSearchID) obj;
        if (id == null) throw new NullPointerException();
    }
    
    
    /**
     * Returns a query whereby we can retrieve the host searches referred to
     * by the IDs in this set.
     */
    public MultiHostSearchQuery getByIDsQuery() {
        // The IDs are passed in arbitrary order.
        return MultiHostSearchQuery.byIDs(toIDArray());
    }

	public MultiSelectableObjectQuery resolveIDs(){
		return getByIDsQuery();
		}

}
