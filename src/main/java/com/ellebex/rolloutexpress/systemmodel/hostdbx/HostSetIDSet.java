/*
 * holds HostSetIDs and rejects null elements, and can turn its contents into one query that loads
 * every listed host set; both array methods return HostSetID arrays, not plain Object arrays.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * a typed set of non-null HostSetIDs that can be resolved to host sets.
 */

public class HostSetIDSet extends TypedSet
implements IDResolvingTypedSet {
    public HostSetIDSet() {}
    public HostSetIDSet(Collection c) { addAll(c); }


    /**
     * returns a HostSetID array, so callers can cast the result.
     */
    public Object [] toArray(){ return toIDArray(); }

    /**
     * empty array used only as the type template passed to toArray.
     */
    private static final HostSetID [] EMPTY_ARR =
	new HostSetID[0];

    public HostSetID [] toIDArray() { return toIDArray(EMPTY_ARR); }

    public HostSetID [] toIDArray(HostSetID [] arr) {
	return (HostSetID []) super.toArray(arr);
    }

    protected void checkElement(Object obj) {
	// the cast throws ClassCastException for any element that is not a HostSetID.
	HostSetID id = (HostSetID) obj;
	if (id == null) throw new NullPointerException();
    }


    public MultiHostSetQuery getByIDsQuery() {
        // a single query covering every ID currently in the set.
        return MultiHostSetQuery.byIDs(this.toIDArray());
    }

    public MultiSelectableObjectQuery resolveIDs() {
        return getByIDsQuery();
    }
}
