package com.sun.n1.util.collections;

import java.util.Collection;

/**
 * A set-like collection of objects.
 */
public interface TypedSet
{
	/**
	 * Returns the number of elements in this collection.
	 *
	 * @return  the number of elements in this collection.
	 */
	public int size();

	/**
	 * Returns <tt>true</tt> if this collection contains the
	 * specified element.
	 *
	 * @param element the element in question.
	 * @return <tt>true</tt> if this collection contains the specified
	 *         element.
	 */
	public boolean contains(Object element);

	/**
	 * Adds an element to the underlying collection.
	 *
	 * @param element the element to be added
	 * @return <tt>true</tt> if the given element was not already in the collection
	 */
	public boolean add(Object element);

	/**
	 * Removes an element from the underlying collection.
	 *
	 * @param element the element to remove
	 * @return <tt>true</tt> if the given element was in the collection
	 */
	public boolean remove(Object element);

	/**
	 * Adds all of the elements in the specified collection to this collection
	 * (optional operation).
	 *
	 * @param c elements to be inserted into this collection.
	 * @return <tt>true</tt> if this collection changed as a result of the
	 *         call.
	 * @see       java.util.Collection#addAll(Collection)
	 */
	public boolean addAll(Collection c);
	
	/**
	 * Removes all of the elements from this collection.
	 */
	public void clear();

	/**
	 * Return a copy of this collection.
	 *
	 * @return a copy of this collection
	 */
	public Object clone();
	
}
