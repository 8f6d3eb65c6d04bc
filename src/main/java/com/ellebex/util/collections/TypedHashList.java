package com.ellebex.util.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * A TypedHashList is a {@link TypedList} that is also a hash table
 * on some internally-defined key for the elements.  Unlike a
 * Hashtable, elements in a TypedHashList do not map onto values, they
 * are themselves the values.  The keys for the table are extracted
 * from the element data and must be unique.  The getByKey and
 * containsKey routines are provided to lookup an element by the
 * <CODE>getKey</CODE> routine's definition for extracting a key.
 * Again, the elements are not stored by their keys, but by the
 * actual element values (see {@link TypedList}).  The {@link #add},
 * {@link #addAll}, and {@link #set} routines are specialized to check
 * for duplicate keys and throw a useful exception when one is found.
 *
 * @see TypedList
 */

public abstract class TypedHashList extends TypedList {

    /**
     * Constructor.  Protected because this class is abstract.
     */
    protected TypedHashList() {
	super();
    }

    /**
     * Return true iff the collection contains an element matching the
     * key of the one passed to it.  e.g.
     * <pre>
     *   hashList.containsKey(List.getKey(someElement));
     * </pre>
     * returns the same thing as
     * <pre>
     *   hashList.contains(someElement);
     * </pre>
     * This is much faster, though, because it uses a hashtable
     * for a lookup.
     *
     * @param key The key against which to compare
     * @return true iff an element exists with the same key.
     */
    public boolean containsKey(Object key) {
	// A null key reports absent instead of reaching the Hashtable, which rejects null keys.
	if (key == null) {
	    return false;
	}
	return mElemMap.containsKey(key);
    }

    /**
     * Get the element with a given key.
     *
     * @see #getKey
     * @param key the item to lookup
     * @return the element, or null if not found
     */
    public Object getByKey(Object key) {
	if (key == null) {
	    return null;
	}
	return mElemMap.get(key);
    }

    /**
     * Return an unmodifiable "view" of the keys in this collection.
     *
     * @return unmodifiable view of the key set.
     */
    public Set keySet() {
	return Collections.unmodifiableSet(mElemMap.keySet());
    }

    /**
     * Insert an item.
     *
     * @param index where to insert it
     * @param element what to insert
     * @exception NullPointerException attempt to insert a null element
     * or an element with a null key
     * @exception IllegalArgumentException existing element with the
     * same key
     */
    public void add(int index, Object element) {
	Object key = getKey(element);
	if (key == null) {
	    throw new NullPointerException("null key");
	}

	// Checked before super.add, so a rejected element leaves both the list and the map unchanged.
	if (containsKey(key)) {
	    throw getDuplicateElementError(key);
	}

	// If this throws for a bad index or a failed checkElement, the map has not been touched yet.
	super.add(index, element);
	mElemMap.put(key, element);
    }

    /**
     * Set an element.
     *
     * @param index where to insert it
     * @param element what to insert
     * @return the old element
     * @exception NullPointerException attempt to insert a null element
     * or an element with a null key
     * @exception IllegalArgumentException existing element with the
     * same key
     */
    public Object set(int index, Object element) {
	Object key = getKey(element);
	if (key == null) {
	    throw new NullPointerException("null key");
	}
	// get throws for a bad index before anything changes.
	Object curKey = getKey(get(index));

	// Replacing an element with one of the same key is allowed; only a key held by another element
	// is rejected.
	if (!curKey.equals(key) && containsKey(key)) {
	    throw getDuplicateElementError(key);
	}

	Object result = super.set(index, element);

	// Remove before put: when curKey equals key, the reverse order would delete the entry just
	// written.
	mElemMap.remove(curKey);
	mElemMap.put(key, element);

	return result;
    }

    public void swap(int n1, int n2) {
	// Calls super.set to skip the duplicate-key check, since both keys are already present and the
	// key-to-element map does not depend on position.
	super.set(n1, super.set(n2, this.get(n1)));
    }

    /**
     * Insert a collection of items.
     *
     * @param index where to insert them
     * @param c collection to insert
     * @exception NullPointerException attempt to insert a null element
     * or an element with a null id
     * @exception IllegalArgumentException existing element with the
     * same key
     */
    public boolean addAll(int index, Collection c) {
	// Catches duplicate keys within c itself. Nothing is added to the list or the map until every
	// key has passed.
	Hashtable locals = new Hashtable(c.size());

	Iterator it = c.iterator();
	while (it.hasNext()) {
	    Object element = it.next();
	    Object key = getKey(element);

	    if (containsKey(key)) {
		throw getDuplicateElementError(key);
	    }

	    // A null key gets past containsKey but throws NullPointerException here, because Hashtable
	    // rejects null keys.
	    if (locals.put(key, element) != null) {
		throw getDuplicateElementError(key);
	    }
	}

	boolean result = super.addAll(index, c);
	// Updated only after the list insert succeeds; an empty c changes neither.
	mElemMap.putAll(locals);
	return result;
    }


    /**
     * Remove an item.
     *
     * @param index the index of the item to remove
     * @return the removed item
     */
    public Object remove(int index) {
	Object element = super.remove(index);
	mElemMap.remove(getKey(element));
	return element;
    }

    /**
     * Remove all items.
     */
    public void clear() {
	// Both stores must be cleared together to keep the map matching the list.
	super.clear();
	mElemMap.clear();
    }


    /**
     * Shallow copy.
     *
     * @return shallow copy of this collection.
     */
    public Object clone() {
	TypedHashList result = (TypedHashList) super.clone();
	// Gives the copy its own key map; the elements themselves stay shared.
	result.mElemMap = (Hashtable) result.mElemMap.clone();
	return result;
    }

    /**
     * Get the key for a given element.  Subclasses must define this
     * to specify a unique identifier for the element.
     *
     * @param element the element for which to compute a key
     * @return the key
     * @exception NullPointerException if the key returned is null
     */
    protected abstract Object getKey(Object element);

    /**
     * Get a RuntimeException to be thrown when an attempt is made to add an
     * element with a key that is the same as an existing element in
     * the collection.
     *
     * @param key the offending key
     */
    protected RuntimeException getDuplicateElementError(Object key) {
	return new IllegalArgumentException("key exists: " + key);
    }

    /**
     * Maps each element's key to that element, one entry per list element.
     */
    private Hashtable mElemMap = new Hashtable();
}
