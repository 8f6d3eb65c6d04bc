package com.ellebex.util.collections;

/**
 * Common interface for the {@link OrderedListener} and
 * {@link UnorderedListener} interfaces. 
 */
public interface ListenerBase {
    /**
     * This method will be called for every element
     * in collection <tt>2</tt> which does not
     * have a match of equivalent value in collection <tt>1</tt>.
     *
     * @param e2 The missing element.
     * @param i2 The index of the missing element (in collection 2).
     * 
     */
    public abstract void missing1(Object e2, int i2);

    /**
     * The analog to {@link #missing1 missing1}: called for every element
     * in collection <tt>1</tt> which does not have a match in collection <tt>2</tt>.
     */
    public abstract void missing2(Object e1, int i1);
}
