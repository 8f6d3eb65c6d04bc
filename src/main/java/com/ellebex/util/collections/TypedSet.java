package com.ellebex.util.collections;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This is analagous to {@link TypedList}, but for sets.  Note that
 * the "set" semantics of {@link Object#equals} are used internally.
 */

public abstract class TypedSet extends AbstractSet
			       implements RPCSerializable, Cloneable {

    /**
     * Constructor.  Protected because this class is abstract.
     */
    protected TypedSet() {
	super();
    }


    public Iterator iterator() {
	/*
	 * The orders of elements in vectors and hashtables is not
	 * necessarily the same (otherwise we wouldn't need both
	 * data structures).  Therefore if we remove from the hashtable
	 * we need an order we can predict, so that we can remove it from
	 * the vector as well.  Thus, we don't use the hashtable's iterator.
	 */
	final Iterator iter = mElements.iterator();
	return new Iterator() {
	    public boolean hasNext() {
		return iter.hasNext();
	    }

	    public Object next() {
		// Cleared first, so if iter.next() throws, a following remove() throws
		// IllegalStateException.
		mLastObj = null;
		return mLastObj = iter.next();
	    }

	    public void remove() {
		// Elements are never null because Hashtable rejects them, so null here means no current
		// element: remove() before next() or twice in a row.
		if (mLastObj == null) {
		    throw new IllegalStateException();
		}
		Object lastObj = mLastObj; mLastObj = null;
		// Removing through the Vector iterator keeps the iteration position valid; the map entry
		// goes second.
		iter.remove();
		mElementMap.remove(lastObj);
	    }

	    Object mLastObj = null;
	};
    }

    public int size() {
	return mElements.size();
    }

    public boolean contains(Object element) {
	return mElementMap.containsKey(element);
    }

    public abstract Object[] toArray();

    public Object[] toArray(Object[] arr) {
	return mElements.toArray(arr);
    }

    public boolean add(Object element) {
	// Elements already present return false without calling checkElement.
	if (mElementMap.containsKey(element)) {
	    return false;
	}
	checkElement(element);
	addElement(element);
	return true;
    }

    private void addElement(Object element) {
	// put returns null only for a new element, which keeps the Vector free of duplicates.
	if (mElementMap.put(element, element) == null) {
	    mElements.add(element);
	}
    }

    public boolean remove(Object element) {
	if (mElementMap.remove(element) != null) {
	    // Removes the first equal element from the Vector, a linear scan.
	    mElements.remove(element);
	    return true;
	}
	return false;
    }

    public boolean addAll(Collection c) {
	int cSize = c.size();
	if (cSize == 0)
	    return false;

	ArrayList additions = new ArrayList(cSize);

	Iterator it = c.iterator();
	while (it.hasNext()) {
	    Object elem = it.next();
	    // Only absent elements are checked, and all are checked before any is added, so a failure
	    // leaves the set unchanged.
	    if (!mElementMap.containsKey(elem)) {
		checkElement(elem);
		additions.add(elem);
	    }
	}

	int aSize = additions.size();
	if (aSize == 0) return false;

	int mySize = mElements.size();
	mElements.ensureCapacity(mySize + aSize);

	it = additions.iterator();
	while (it.hasNext()) {
	    // Elements repeated within c reach addElement twice; the second put finds the key and is
	    // skipped.
	    addElement(it.next());
	}

	return true;
    }

    /**
     * Fast removal of all items.
     */
    public void clear() {
	if (!isEmpty()) {
	    mElements.clear();
	    mElementMap.clear();
	}
    }

    /**
     * Make a shallow copy.
     *
     * @return shallow copy
     */
    public Object clone() {
	try {
	    TypedSet result = (TypedSet) super.clone();
	    result.mElements = (Vector) mElements.clone();
	    // Both stores are copied so the clone stays consistent on its own; the elements are
	    // shared.
	    result.mElementMap = (Hashtable) mElementMap.clone();
	    return result;
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }

    /**
     * This is the method used to determine whether an element is
     * acceptable to the collection. <em>Subclasses should make this
     * method final.</em> Updates made to the underlying data while an
     * iterator is working will result in undetermined behavior
     * (e.g. don't change the set while iterating over it).
     *
     * @param element element to check
     * @exception IllegalArgumentException if
     * <CODE>element</CODE> does not satisfy the desired condition.
     */
    protected abstract void checkElement(Object element);

    /**
     * Contains the elements.  Can't use hashtable iterator because
     * we need an order that supports object removal.
     */
    private Vector mElements = new Vector();

    /**
     * Allows fast searches.
     */
    private Hashtable mElementMap = new Hashtable();
}
