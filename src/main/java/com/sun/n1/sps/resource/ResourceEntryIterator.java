package com.sun.n1.sps.resource;

/**
 * Iterates through the entries contained in a resource manifest.
 * <p>
 * Provides both error-reporting methods and iterator-style methods without
 * checked exceptions.
 */
public interface ResourceEntryIterator
{
	/**
	 * Indicates whether there are any more entries in this iterator.
	 * 
	 * @return true if there are more entries, false otherwise.
	 * @throws ResourceException if there is an error accessing the underlying resource manifest.
	 */
	public boolean hasMore() throws ResourceException;
	
	/**
	 * Indicates whether there are any more entries in this iterator.
	 * <b>Note:</b> this is an iterator method, which has no error handling capability.
	 * @return true if there are more entries, false otherwise.
	 */
	public boolean hasNext();
	
	/**
	 * Iterates to and returns the next resource entry.
	 * 
	 * @return the next entry in the iteration
	 * @throws ResourceException if there is an error accessing the underlying resource manifest.
	 */
	public ResourceEntry nextEntry() throws ResourceException;
	
	/**
	 * Iterates to and returns the next resource entry.
	 * <b>Note:</b> this is an iterator method, which has no error handling capability.
	 * @return the next iterator element
	 */
	public ResourceEntry next();
}
