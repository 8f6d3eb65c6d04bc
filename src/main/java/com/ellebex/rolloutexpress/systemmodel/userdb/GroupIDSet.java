/*
 * Set of GroupIDs that rejects nulls and non-GroupID elements, hands back GroupID arrays, and
 * turns its contents into a query fetching the matching groups.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

public class GroupIDSet extends TypedSet
	implements IDResolvingTypedSet
{
    public GroupIDSet() {}
    public GroupIDSet(Collection c) { addAll(c); }

    /**
     * Returns a GroupID[] rather than Object[], so callers may cast the result.
     */
    public Object[] toArray() {
        return toIDArray();
    }
    
    private static final GroupID[] EMPTY_ARR = new GroupID[0];

    public GroupID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }

    public GroupID[] toIDArray(GroupID[] arr) {
        return (GroupID[]) super.toArray(arr);
    }

    /**
     * The cast throws ClassCastException for a non-GroupID element before the null check runs.
     */
    protected void checkElement(Object obj) {
        GroupID id = (GroupID) obj;
        if (id == null) { throw new NullPointerException(); }
    }
    
    public MultiGroupQuery getByIDsQuery() {
        return MultiGroupQuery.byIDs(toIDArray());
    }
    public MultiSelectableObjectQuery resolveIDs() {
        return getByIDsQuery();
    }
}
