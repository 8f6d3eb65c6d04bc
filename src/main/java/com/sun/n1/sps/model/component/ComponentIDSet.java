package com.sun.n1.sps.model.component;

import com.sun.n1.util.collections.TypedSet;

/**
 * An interface specifying a set of IDs for components
 */
public interface ComponentIDSet extends TypedSet {
    /**
     * @return This set of Component IDs as an array of ComponentIDs
     */
    ComponentID[] toIDArray();
}
