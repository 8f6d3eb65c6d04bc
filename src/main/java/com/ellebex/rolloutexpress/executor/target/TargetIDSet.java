package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * A set of <tt>TargetID</tt>s.
 *
 */
public class TargetIDSet extends TypedSet implements IDResolvingTypedSet {

    /**
     * Creates an empty <tt>TargetIDSet</tt>.
     */
    public TargetIDSet() {
        super();
    }

    /**
     * Creates a <tt>TargetIDSet</tt> containing the elements in the
     * specified collection.
     *
     * @param c the collection whose elements are to be placed into this set.
     * @throws NullPointerException if the specified collection is null.
     */
    public TargetIDSet(Collection c) {
        super();
        addAll(c);
    }


    /**
     * @see TargetIDSet#toIDArray
     */
    public Object[] toArray() {
        // Overridden so that even the untyped toArray() returns a TargetID[], which callers may
        // cast.
        return toIDArray();
    }

    /**
     * Shared zero-length array. It only tells toIDArray the element type and is never written to.
     */
    private static final TargetID EMPTY_ARR[] = new TargetID[0];


    /**
     * Convert to a typed array of <tt>TargetID</tt> objects.
     *
     * @return a typed array of <tt>TargetID</tt> objects.
     */
    public TargetID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }

    /**
     * Convert to a typed array of <tt>TargetID</tt> objects.
     *
     * @param arr Any empty array of target IDs.
     *
     * @return a typed array of <tt>TargetID</tt> objects.
     */
    public TargetID[] toIDArray(TargetID arr[]) {
        // The runtime type of the result follows arr's component type, so arr must be a TargetID
        // array.
        return (TargetID[]) super.toArray(arr);
    }


    /**
     *
     * @throws NullPointerException if attempt to add an invalid <tt>TargetID</tt>.
     */
    protected void checkElement(Object obj) {
        // The cast rejects non-TargetID elements with ClassCastException. Null needs the explicit
        // check because casting null succeeds.
        TargetID id = (TargetID) obj;
        if (id == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Returns a multi-target query for all the targets identifed by the set
     * of ids.
     */
    public MultiTargetQuery getByIDsQuery() {
        return MultiTargetQuery.byIDs(this);
    }

    public MultiSelectableObjectQuery resolveIDs() {
        return getByIDsQuery();
    }
}
