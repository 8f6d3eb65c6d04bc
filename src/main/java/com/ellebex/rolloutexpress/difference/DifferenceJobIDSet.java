/*
 * Holds DifferenceJobIDs only, rejecting nulls. It converts to a typed DifferenceJobID array and
 * resolves the whole set into one MultiDifferenceJobQuery by those IDs.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.difference.differencedb.MultiDifferenceJobQuery;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * Typed Set for DifferenceJobID.
 */
public class DifferenceJobIDSet
    extends TypedSet
    implements IDResolvingTypedSet {

    public DifferenceJobIDSet() {

    }


    public DifferenceJobIDSet(Collection c) {
        addAll(c);
    }

    /**
     * Overrides the untyped toArray, so generic callers also receive a DifferenceJobID[] rather
     * than Object[].
     */
    public Object[] toArray(){
        return toIDArray(); 
    }


    /**
     * Zero-length array passed to super.toArray only to fix the element type. With three IDs in
     * the set, a new length-3 array is allocated instead.
     */
    private static final DifferenceJobID[] EMPTY_ARR = new DifferenceJobID[0];

    public DifferenceJobID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }


    public DifferenceJobID[] toIDArray(DifferenceJobID[] arr) {
        return (DifferenceJobID[]) super.toArray(arr);
    }

    /**
     * Casting first means a wrong element type fails with ClassCastException before the null check
     * throws NullPointerException.
     */
    protected void checkElement(Object obj) {
        DifferenceJobID id = (DifferenceJobID) obj;
        if (id == null) {
            throw new NullPointerException();
        }
    }

    /**
     * All IDs go into a single byIDs query, not one query per ID.
     */
    public MultiSelectableObjectQuery resolveIDs() {
        return MultiDifferenceJobQuery.byIDs(toIDArray());
    }
}
