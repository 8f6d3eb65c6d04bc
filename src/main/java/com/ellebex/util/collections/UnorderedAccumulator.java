/*
 * Collects every match reported through match() into a vector, keeping the order of the calls, and
 * returns them from getMatch() as an array of MatchInfo records.
 */
package com.ellebex.util.collections;

import java.util.Vector;

/**
 * Accumulates the matches reported to an {@link UnorderedListener}.
 */

public class UnorderedAccumulator extends AccumulatorBase
				  implements UnorderedListener {

    /**
     * Immutable record of one reported match: the two elements and the index given with each.
     */
    public static class MatchInfo {
	public MatchInfo(Object el1, int idx1,
			 Object el2, int idx2) {
	    super();
	    mElement1 = el1;
	    mIndex1 = idx1;
	    mElement2 = el2;
	    mIndex2 = idx2;
	}

	public Object getElement1() {
	    return mElement1;
	}

	public int getIndex1() {
	    return mIndex1;
	}

	public Object getElement2() {
	    return mElement2;
	}

	public int getIndex2() {
	    return mIndex2;
	}

	private Object  mElement1;
	private int     mIndex1;
	private Object  mElement2;
	private int     mIndex2;
    }

    public UnorderedAccumulator() {
	super();
    }

    public void match(Object element1, int index1,
		      Object element2, int index2) {
	// Nothing is deduplicated or sorted, so repeated calls with the same arguments add separate
	// entries.
	mMatch.addElement(new MatchInfo(element1, index1,
					element2, index2));
    }

    public MatchInfo[] getMatch() {
	return (MatchInfo[]) CollectionUtil
	    .mapClass(mMatch,
		      UnorderedAccumulator.MatchInfo[].class);
    }

    private Vector mMatch = new Vector();
}
