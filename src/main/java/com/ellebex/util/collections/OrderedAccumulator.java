package com.ellebex.util.collections;

import java.util.Vector;

/**
 * An implementation of the {@link OrderedListener}
 * interface which collects information on similarities
 * &amp; differences between collections in a manner
 * which allows for fast &amp; easy access to the
 * collected information.
 *
 */
public class OrderedAccumulator extends AccumulatorBase implements OrderedListener {
    /**
     * Matches and mismatches are kept in the order the listener was called, each as a MatchInfo.
     */
    private Vector mMatch;
    private Vector mMismatch;

    /**
     * Create a new <code>OrderedAccumulator</code>.
     */
    public OrderedAccumulator() {
        mMatch = new Vector();
        mMismatch = new Vector();
    }

    /**
     * Simple class for storing information about two similar
     * elements &amp; their respective index.
     */
    public static class MatchInfo {
        /**
         * One index serves both elements, since an ordered comparison pairs elements at the same
         * position.
         */
        private Object mElement1;
        private Object mElement2;
        private int mIndex;

        public MatchInfo(Object e1, Object e2, int i) {
            mElement1 = e1;
            mElement2 = e2;
            mIndex = i;
        }

        public Object getElement1() {
            return (mElement1);
        }

        public Object getElement2() {
            return (mElement2);
        }

        public int getIndex() {
            return (mIndex);
        }
    }

    /**
     * This method is implemented by adding the given
     * parameters to the list of matches.
     *
     * @see #getMatch
     * @see #getMismatch
     */
    public void match(Object e1, Object e2, int i) {
        mMatch.addElement(new MatchInfo(e1, e2, i));
    }

    /**
     * This method is implemented by adding the given
     * parameters to the list of mismatches.
     *
     * @see #getMatch
     * @see #getMismatch
     */
    public void mismatch(Object e1, Object e2, int i) {
        // Mismatches reuse MatchInfo; only the list they are stored in tells them apart from
        // matches.
        mMismatch.addElement(new MatchInfo(e1, e2, i));
    }

    /**
     * Get the list of matched objects.
     *
     * @return The list of matched objects, or an array of
     * size zero if none were recorded.
     */
    public MatchInfo[] getMatch() {
        // Each call builds a new array from the recorded list; with nothing recorded it has length
        // zero.
        return ((MatchInfo[]) CollectionUtil.mapClass(mMatch, 
                                                      MatchInfo[].class));
    }

    /**
     * Get the list of mismatched objects.
     *
     * @return The list of mismatched objects, or an array of
     * size zero if none were recorded.
     */
    public MatchInfo[] getMismatch() {
        return ((MatchInfo[]) CollectionUtil.mapClass(mMismatch, 
                                                      MatchInfo[].class));
    }
}
