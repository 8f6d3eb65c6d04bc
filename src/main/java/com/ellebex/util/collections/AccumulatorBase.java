package com.ellebex.util.collections;

import java.util.Vector;

/**
 * Base class for "Accumulator" implementations.  An accumulator is a class
 * which implements one of the listener types -- {@link OrderedListener} or
 * {@link UnorderedListener} -- in order to collect information about collection
 * comparisons performed by {@link Compare}.  This base class provides
 * implementations for the methods in the {@link ListenerBase} interface, and
 * provides a {@link MissingInfo} class which can be used to easily store the
 * missing element info in a
 * {@link CollectionUtil#isEnumerable enumerable}.
 *
 *
 * @see MissingInfo
 * @see Compare
 * @see Compare#compareOrdered(java.lang.Object,java.lang.Object,com.ellebex.util.collections.OrderedListener)
 * @see Compare#compareUnordered(java.lang.Object,java.lang.Object,com.ellebex.util.collections.UnorderedListener)
 */
public class AccumulatorBase implements ListenerBase {
    /**
     * Elements reported through missing1, i.e. present only in collection 2, kept in call order
     * with their collection-2 index.
     */
    private Vector mMissing1;
    /**
     * Elements reported through missing2, i.e. present only in collection 1, kept in call order
     * with their collection-1 index.
     */
    private Vector mMissing2;

    /**
     * Create a new <code>Accumulator</code>.
     */
    public AccumulatorBase() {
        mMissing1 = new Vector();
        mMissing2 = new Vector();
    }

    /**
     * This method is implemented by adding the given parameters to the
     * list of elements missing from the first collection.
     *
     * @see #getMissing1
     */
    public void missing1(Object e2, int i2) {
        mMissing1.addElement(new MissingInfo(e2, i2));
    }

    /**
     * This method is implemented by adding the given parameters to the
     * list of elements missing from the second collection.
     *
     * @see #getMissing2
     */
    public void missing2(Object e1, int i1) {
        mMissing2.addElement(new MissingInfo(e1, i1));
    }

    /**
     * Get the elements from the second collection which are
     * missing from the first collection.  These are the
     * elements which were passed to the
     * {@link ListenerBase#missing1 missing1} method.
     *
     * @return The list of missing elements and respective indices, or an
     *         array of size zero if none were found.
     */
    public MissingInfo[] getMissing1() {
        // Each call builds a new MissingInfo array sized to the recorded count. An empty list
        // gives a length-zero array, and later callbacks do not change an array already returned.
        return (MissingInfo[]) CollectionUtil.mapClass(mMissing1, 
                                                       MissingInfo[].class);
    }

    /**
     * Get the elements from the first collection which are
     * missing from the second collection.  These are the
     * elements which were passed to the
     * {@link ListenerBase#missing2 missing2} method.
     *
     * @return The list of missing elements and respective indices, or an
     *         array of size zero if none were found.
     */
    public MissingInfo[] getMissing2() {
        return (MissingInfo[]) CollectionUtil.mapClass(mMissing2, 
                                                       MissingInfo[].class);
    }

    /**
     * Simple class for storing an element & its index.
     */
    public static class MissingInfo {
        private Object mElement;
        private int mIndex;

        /**
         * Construct an instance which stores the given element
         * &amp; its index.
         *
         * @param element The element to be stored.
         * @param index The index of the element.
         */
        public MissingInfo(Object element, int index) {
            mElement = element;
            mIndex = index;
        }

        /**
         * Get the stored element.
         *
         * @return The stored element.
         */
        public Object getElement() {
            return mElement;
        }

        /**
         * Get the stored index.
         *
         * @return The stored index.
         */
        public int getIndex() {
            return mIndex;
        }
    }
}
