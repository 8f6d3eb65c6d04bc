/*
 * Holds DifferenceIDs only, rejecting nulls. It converts to a typed DifferenceID array and
 * resolves the whole set into one MultiDifferenceQuery by those IDs.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * Typed Set for DifferenceID
 */
public class DifferenceIDSet
    extends TypedSet
    implements IDResolvingTypedSet {

    public DifferenceIDSet() {

    }


    public DifferenceIDSet(Collection c) {
        addAll(c);
    }

    /**
     * Overrides the untyped toArray, so even generic callers get a DifferenceID[] back.
     */
    public Object[] toArray(){
        return toIDArray();
    }


    /**
     * Shared zero-length array that only fixes the runtime type for super.toArray. Being empty, it
     * holds no elements to be changed.
     */
    private static final DifferenceID[] EMPTY_ARR = new DifferenceID[0];

    public DifferenceID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }


    public DifferenceID[] toIDArray(DifferenceID[] arr) {
        return (DifferenceID[]) super.toArray(arr);
    }

    /**
     * The cast throws ClassCastException for a non-DifferenceID, and a null element gets a
     * NullPointerException.
     */
    protected void checkElement(Object obj) {
        DifferenceID id = (DifferenceID) obj;
        if (id == null) {
            throw new NullPointerException();
        }
    }

    /**
     * An empty set yields byIDs over a zero-length array.
     */
    public MultiSelectableObjectQuery resolveIDs() {
        return MultiDifferenceQuery.byIDs(toIDArray());
    }
}
