package com.sun.n1.sps.model.category;

import com.sun.n1.util.collections.TypedSet;

/**
 * Represents a set of category ids
 */
public interface CategoryIDSet extends TypedSet {
    /**
     * @return The category IDs as a CategoryID array
     */
    CategoryID[] toIDArray();
}
