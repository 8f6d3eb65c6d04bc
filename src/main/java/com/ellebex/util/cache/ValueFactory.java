package com.ellebex.util.cache;

/**
 * Factory for data value given a key.
 *
 */
public interface ValueFactory
{
	//*************************************************************************
	// Public Methods
	//*************************************************************************
	
	/**
	 * Returns a value data representing data given a key.<p>
	 *
	 * Used by an implementation if get is performed and the
	 * element does not exist in the cache.
	 */
	public Object	createValue( Object key );
}
