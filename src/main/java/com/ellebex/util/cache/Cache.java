package com.ellebex.util.cache;

/**
 * An interface to a cache mapping keys to values.<p>
 *
 * This class, irrespective of its implementation, represents an abstract map.
 * It is important to understand the semantics of this class, such as,
 * references, weakReferences, the reclaim queue etc.
 *
 * @see com.ellebex.util.cache.RefWrapper
 * @see com.ellebex.util.cache.RefWrapperFactory
 * @see com.ellebex.util.cache.WrappedValueCache
 */
public interface Cache
{
	//*************************************************************************
	// Public Methods
	//*************************************************************************

	/**
	 * How many elements are in the cache
	 */
	int getSize();

	/**
	 * Returns the defaultFactory.
	 * @return Factory
	 */
	ValueFactory getDefaultFactory();

	/**
	 * Get an array of the Keys
	 */
	Object[] getKeys();

	/**
	 * Get the associated value for the passed in key.
	 *
	 * @param   key         Key to map
	 * @param   factory   Factory to use to create value.
	 * @return  value mapped by the key
	 */
	Object get( Object key, ValueFactory factory );

	/**
	 * Removes any mapping for the key.
	 */
	void	remove( Object key );

	/**
	 * Clears all key mappings from the cache.
	 */
	void	clear();

	/**
	 * Reclaim any entries that is no longer being used.<p>
	 * For instance, any object that is only reachable though
	 * WeakReference or SoftReference.<p>
	 * 
	 * You can call this method repeatedly and cheaply, but it
	 * may be better to perform removal at strategic points, for
	 * instance, after the garbage collection has run.
	 */
	 void reclaim();
}
