package com.sun.n1.util.collections;

import java.util.Collection;

/**
 * A list-like collection providing indexed access and element swapping.
 */
public interface TypedList
{

	/**
	 * Returns the element at the specified position.
	 *
	 * @param      index   index of element to return.
	 * @return     the element at the specified position in this list.
	 * @throws     IndexOutOfBoundsException if the index is out of range (<tt>index
	 *		   &lt; 0 || index &gt;= size()</tt>).
	 * @see java.util.List#get(int)
	 */	
	public Object get(int index);

	/**
	 * Returns the number of elements in this list.
	 *
	 * @return the number of elements in this list.
	 * @see java.util.Collection#size()
	 */
	public int size();

	/**
	 * Replaces the element at the specified position in this list with the
	 * specified element (optional operation).
	 *
	 * @param index index of element to replace.
	 * @param element element to be stored at the specified position.
	 * @return the element previously at the specified position.
	 * @throws     IndexOutOfBoundsException if the index is out of range (<tt>index
	 *		   &lt; 0 || index &gt;= size()</tt>).
	 * @see java.util.List#set(int, Object)
	 */
	public Object set(int index, Object element);
	
	/**
	 * Inserts the specified element at the specified position in this list
	 * (optional operation).  Shifts the element currently at that position (if
	 * any) and any subsequent elements to the right (adds one to their
	 * indices).
	 *
	 * @param index index at which the specified element is to be inserted.
	 * @param element element to be inserted.
	 * @throws     IndexOutOfBoundsException if the index is out of range (<tt>index
	 *		   &lt; 0 || index &gt; size()</tt>).
	 * @see java.util.List#add(int, Object)
	 */
	public void add(int index, Object element);
	
	/**
	 * Removes the element at the specified position in this list (optional
	 * operation).  Shifts any subsequent elements to the left (subtracts one
	 * from their indices).  Returns the element that was removed from the
	 * list.
	 *
	 * @param index the index of the element to removed.
	 * @return the element previously at the specified position.
	 * @throws     IndexOutOfBoundsException if the index is out of range (<tt>index
	 *		   &lt; 0 || index &gt;= size()</tt>).
	 * @see java.util.List#remove(int)
	 */
	public Object remove(int index);

	/**
	 * Returns an array containing all of the elements in this list
	 * in proper sequence.
	 *
	 * @return an array containing all of the elements in this list.
	 *
	 * @see java.util.Collection#toArray()
	 */
	public Object[] toArray();

	/**
	 * Returns an array containing all of the elements in this list, in proper
	 * sequence; the runtime type of the returned array is that of the given array.
	 *
	 * @return an array containing all of the elements in this list.
	 *
	 *  @see java.util.Collection#toArray(Object[])
	 */
	public Object[] toArray(Object[] arr);

	/**
	 * Inserts all of the elements in the specified collection into this list at the specified position (optional operation).
	 *
	 * Shifts the element currently at that position (if any) and any subsequent elements to the right (increases their indices).
	 * 
	 * @param index index at which to insert first element from the specified collection.
	 * @param c elements to be inserted into this list.
	 * @return <tt>true</tt> if this list changed as a result of the call.
	 * @throws     IndexOutOfBoundsException if the index is out of range (<tt>index
	 *		   &lt; 0 || index &gt; size()</tt>).
	 * @see java.util.List#addAll(int, Collection)
	 */
	boolean addAll(int index, Collection c);

	/**
	 * Swaps the elements at the specified positions in this list.
	 *
	 * @param i index of first element to be swapped.
	 * @param j index of second element to be swapped.
	 * @throws IndexOutOfBoundsException if either index is out of range
	 *		   (<tt>index&lt; 0 || index &gt;= size()</tt>).
	 */	
	public void swap(int i, int j);

	/**
	 * Returns a copy of this list.
	 *
	 * @return a clone of this list.
	 */
	public Object clone();

}
