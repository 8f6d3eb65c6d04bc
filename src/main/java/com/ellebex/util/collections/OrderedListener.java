package com.ellebex.util.collections;

/**
 * Listener receiving the results of an ordered comparison
 * of two collections by {@link Compare#compareOrdered}.
 */
public interface OrderedListener extends ListenerBase {
    /**
     * Called for each pair of elements at the same index
     * which are equal.
     *
     * @param e1 The element from collection <tt>1</tt>.
     * @param e2 The element from collection <tt>2</tt>.
     * @param i  The index of both elements.
     */
    public abstract void match(Object e1, Object e2, int i);

    /**
     * Called for each pair of elements at the same index
     * which are not equal.
     *
     * @param e1 The element from collection <tt>1</tt>.
     * @param e2 The element from collection <tt>2</tt>.
     * @param i  The index of both elements.
     */
    public abstract void mismatch(Object e1, Object e2, int i);
}
