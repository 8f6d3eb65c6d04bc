package com.ellebex.util.collections;

/**
 * Appends elements to an underlying array or collection.
 * For arrays, the number of elements that can be appended
 * is fixed by the size of the array.
 *
 * @see CollectionUtil#getStuffer
 */
public interface Stuffer {
    /**
     * Called once per element in enumeration order; arrays fill from index 0.
     */
    void append(Object o);
}
