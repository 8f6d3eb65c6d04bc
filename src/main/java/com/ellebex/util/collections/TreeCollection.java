package com.ellebex.util.collections;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A <CODE>TreeCollection</CODE> is a collection that sorts its
 * elements in "natural order" (the same as a <CODE>TreeSet</CODE>),
 * but enforces no uniqueness constraint - so duplicates are allowed.
 */
public class TreeCollection extends AbstractCollection {

    /**
     * Nodes order by data, then by mArbitrer, so equal data still gives distinct nodes and
     * duplicates survive in the TreeSet, earliest added first. Non-static so compareTo can reach
     * this collection's comparator.
     */
    private class Node implements Comparable {
	/**
	 * Create a new node.
	 *
	 * @param data the data
	 * @param arbitrer an incrementing integer used when
	 * comparison of this node to another returns "equal."
	 */
	Node(Object data, int arbitrer) {
	    mData = data;
	    mArbitrer = arbitrer;
	}

	Object getData() {
	    return mData;
	}

	int getArbitrer() {
	    return mArbitrer;
	}

	public int compareTo(Object o) {
	    Node n = (Node) o;

	    // Null for the no-argument and Collection constructors; the data must then be Comparable
	    // or this cast throws ClassCastException.
	    Comparator c = mMetaData.comparator();
	    int result;
	    if (c != null) {
		result = c.compare(getData(), n.getData());
	    } else {
		result = ((Comparable) getData()).compareTo(n.getData());
	    }

	    if (result != 0)
		return result;

	    // Breaks ties among equal data: the first "a" added gets 0 and the second gets 1, so 0 - 1
	    // = -1 puts the first ahead.
	    return getArbitrer() - n.getArbitrer();
	}

	private Object mData;
	private int mArbitrer;
    }

    /**
     * One per distinct element. mNext hands out tie-breakers and mCount counts the copies still
     * held.
     */
    private static class MetaData {
	/**
	 * Get the next reference number.
	 */
	int add() {
	    mCount++;
	    // Returns the value before the increment, so the first copy gets 0.
	    return mNext++;
	}

	/**
	 * Decrement the reference count
	 * @return true if the reference count has become zero
	 */
	boolean remove() {
	    mCount--;
	    // True once the last copy is gone; the caller then drops the entry, so a later add starts
	    // again at 0.
	    return mCount == 0;
	}

	private int mNext;

	private int mCount;
    }

    /**
     * Create an empty collection.
     */
    public TreeCollection() {
	super();
	mMetaData = new TreeMap();
    }

    /**
     * Create a collection and initialize it with the contents of c.
     *
     * @param c initializing elements
     */
    public TreeCollection(Collection c) {
	super();
	mMetaData = new TreeMap();
	addAll(c);
    }

    /**
     * Create a collection whose order is determined by c.
     *
     * @param c comparator to determine order
     */
    public TreeCollection(Comparator c) {
	super();
	// This comparator orders both the mMetaData keys and, through Node.compareTo, the nodes.
	mMetaData = new TreeMap(c);
    }

    /**
     * Add an element to the collection.
     *
     * @param o element to add.
     */
    public boolean add(Object o) {
	boolean add;

	// Needs to synchronous because the arbitrer value needs
	// to be established and must not change before the object
	// goes into the tree set (which is what mMetaData.get is for).
	synchronized(mMetaData) {
	    // Elements that compare equal share one MetaData and count once in distinctSize.
	    MetaData m = (MetaData) mMetaData.get(o);
	    if (m == null) {
		m = new MetaData();
		mMetaData.put(o, m);
	    }
	    // The tie-breaker makes each node unique within its group, so this add returns true.
	    add = mNodes.add(new Node(o, m.add()));
	}

	return add;
    }

    public Iterator iterator() {
	return new TreeIterator();
    }

    public int size() {
	return mNodes.size();
    }

    /**
     * Return the number of distinct elements; e.g. with the collection
     * <pre>
     *   [a, a, a, b, b, c]
     * </pre>
     * This method would return 3.
     * @return number of distinct elements
     */
    public int distinctSize() {
	return mMetaData.size();
    }

    /**
     * Get the first object.
     *
     * @return first object
     */
    public Object first() {
	// Throws NoSuchElementException when the collection is empty, as TreeSet.first does.
	return ((Node) mNodes.first()).getData();
    }

    /**
     * Get the last object.
     *
     * @return last object
     */
    public Object last() {
	return ((Node) mNodes.last()).getData();
    }

    /**
     * Iterate over the tree.  Removal through this iterator is
     * synchronized and keeps the reference counts up to date.
     * @see java.util.TreeSet
     */
    private class TreeIterator implements Iterator {
	TreeIterator() {
	    mNodesIterator = mNodes.iterator();
	}

	public boolean hasNext() {
	    return mNodesIterator.hasNext();
	}

	public Object next() {
	    // Kept so remove() can find the MetaData of the element it deletes.
	    mLast = ((Node) mNodesIterator.next()).getData();
	    return mLast;
	}

	public void remove() {
	    synchronized(mMetaData) {
		// Drop the map entry with the last copy so distinctSize stays equal to the number of
		// distinct elements held.
		if (((MetaData) mMetaData.get(mLast)).remove())
		    mMetaData.remove(mLast);
		mNodesIterator.remove();
	    }
	}

	private Iterator mNodesIterator;
	private Object mLast;
    }

    private TreeSet mNodes = new TreeSet();

    // associates objects with counts
    private TreeMap mMetaData;
}
