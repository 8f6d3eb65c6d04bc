package com.sun.n1.sps.model.user;

import com.sun.n1.util.collections.TypedSet;

/**
 * GroupIDSet is a Set of GroupIDs
 */
public interface GroupIDSet extends TypedSet {
    /**
     * Return an array of GroupIDs. The array is a copy of the internal structure.
     *
     * @return an array of GroupIDs
     */
    public GroupID[] toIDArray();
}
