package com.ellebex.util.collections;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A TypedList is a type-constrained {@link List} implementation.  An
 * element inserted into the list that fails the class predicate
 * application causes an exception.  It is strongly recommended that
 * subclasses make the {@link #checkElement} routine <em>final</em>.
 * Clearly if <CODE>checkElement</CODE> throws an exception an element
 * is not added to the collection.
 *
 * @see TypedHashList
 */

public abstract class TypedList extends AbstractList
				implements RPCSerializable, Cloneable {

    /**
     * Constructor.  Protected because this class is abstract.
     */
    protected TypedList() {
	super();
    }

    /**
     * Get the container list.
     *
     * @return the container list.
     */
    private List getContainer() {
	return mContainer;
    }

    public Object get(int index) {
	return getContainer().get(index);
    }

    public int size() {
	return getContainer().size();
    }

    public Object set(int index, Object element) {
	// Replacing an element is not structural, so modCount stays the same.
	checkElement(element);
	return getContainer().set(index, element);
    }

    public void add(int index, Object element) {
	// The index is checked before checkElement, so a bad index is reported as
	// IndexOutOfBoundsException whatever the element is.
	if (index < 0 || index > size()) {
	    throw new IndexOutOfBoundsException("index: " + index);
	}
	checkElement(element);
	// A structural change, so AbstractList iterators can detect the list being modified while they
	// run.
	modCount++;
	getContainer().add(index, element);
    }

    public Object remove(int index) {
	if (index < 0 || index >= size()) {
	    throw new IndexOutOfBoundsException("index: " + index);
	}
	modCount++;
	return getContainer().remove(index);
    }

    public abstract Object[] toArray();

    public Object[] toArray(Object[] arr) {
	return getContainer().toArray(arr);
    }

    protected void removeRange(int fromIndex, int toIndex) {
	List subList = getContainer().subList(fromIndex, toIndex);
	// Each element goes through remove(int), so subclasses see every removal and each one is
	// counted as a modification.
	for (int i = fromIndex + subList.size() - 1; i >= fromIndex; i--) {
	    remove(i);
	}
    }

    /**
     * Every element is checked before any is inserted, so one failure leaves the list unchanged. c
     * is iterated twice.
     */
    public boolean addAll(int index, Collection c) {
	Iterator it = c.iterator();
	boolean hasElems = false;
	while (it.hasNext()) {
	    hasElems = true;
	    checkElement(it.next());
	}
	if (hasElems) {
	    modCount++;
	    return getContainer().addAll(index, c);
	}
	return false;
    }

    /**
     * Swap elements i1 and i2.
     *
     * @param i1 first index
     * @param i2 second index
     */
    public void swap(int i1, int i2) {
	set(i1, set(i2, get(i1)));
    }

    /**
     * Make a shallow copy.
     *
     * @return shallow copy
     */
    public Object clone() {
	try {
	    TypedList result = (TypedList) super.clone();
	    // The copy gets its own Vector, sharing the elements, and starts with a fresh modification
	    // count.
	    result.mContainer = (Vector) mContainer.clone();
	    result.modCount = 0;
	    return result;
	} catch (CloneNotSupportedException e) {
	    // Not reachable, since this class implements Cloneable.
	    throw new InternalError();
	}
    }

    /**
     * This is the method used to determine whether an element is
     * acceptable to the collection. <em>Subclasses should make this
     * method final.</em> Iterators and <CODE>other</CODE> lists
     * returned from <CODE>subList()</CODE> will not call
     * <CODE>checkElement</CODE> but instead call
     * <CODE>set</CODE>. Also, updates made to these other lists or
     * the underlying data while an iterator is working will result in
     * undetermined behavior (e.g. don't change the list while
     * iterating over it).  Note that this means that subtypes of
     * TypedList which override the set method will want to <CODE>call
     * checkElement</CODE> themselves.
     *
     * @param element element to check
     * @exception various subclasses defined by the implementation.
     * Throw <CODE>IllegalArgumentException</CODE> if
     * <CODE>element</CODE> does not satisfy the desired condition.
     */
    protected abstract void checkElement(Object element);

    /**
     * The underlying storage for the elements.
     */
    private Vector mContainer = new Vector();
}
