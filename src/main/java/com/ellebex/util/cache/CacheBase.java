package com.ellebex.util.cache;

import com.ellebex.util.logger.Logger;

import java.util.Map;

/**
 * Common elements of all cache implementations.<p>
 *
 * This class provides some common implementation for the
 * <code>Cache</code> implementations.
 */
abstract class CacheBase implements Cache
{
	//*************************************************************************
	// Private Fields
	//*************************************************************************

	private Map			mMap;
	private ValueFactory mFactory;


	//*************************************************************************
	// Protected Methods
	//*************************************************************************

	/**
	 * Constructs a <tt>CacheBase</tt>.
	 *
	 * @param   map         Map to use for object identity
	 */
	protected CacheBase( Map map, ValueFactory factory )
	{
		// Subclasses reach this map only through getMap and must hold this object's lock while
		// changing it, as all the synchronized methods here do.
		mMap		= map;
		mFactory    = factory;
	}

	/**
	 * Debugging message indicating an existing entry value is being
	 * returned to the caller.
	 */
	protected void returning( Object key, Object value )
	{
		// The guard skips building the message, and the calls to key and value toString, when
		// debug logging is off.
		if(Logger.isDebugEnabled(this)) Logger.debug( "Returning cached entry: (" + key + "," + value + ")", this );
	}

	/**
	 * Debugging message indicating a new (key,value) pair is
	 * being added to the map.
	 */
	protected void added( Object key, Object value )
	{
		if(Logger.isDebugEnabled(this)) Logger.debug( "Added new cache entry: (" + key + "," + value + ")", this );
	}

	/**
	 * Debugging message indicating a (key,value) pair is
	 * being removed from the map.
	 */
	protected void removed( Object key )
	{
		if(Logger.isDebugEnabled(this)) Logger.debug( "Removed cache entry for key: " + key, this );
	}

	/**
	 * Debugging message indicating a (key,value) pair is
	 * being reclaimed from the map (mostly due to a cache
	 * miss).
	 */
	protected void reclaimed( Object key )
	{
		if(Logger.isDebugEnabled(this)) Logger.debug( "Reclaimed cache entry for key: " + key, this );
	}

	/**
	 * Provides acccess to the map.
	 */
	protected Map	getMap()
	{
		return mMap;
	}

	/**
	 * Provides acccess to the the default Factory.
	 */
	public ValueFactory getDefaultFactory()
	{
		// Not synchronized; the field is assigned only in the constructor. It may be null, in
		// which case every get must be given a factory.
		return mFactory;
	}

	/**
	 * How many elements are in the cache
	 */
	public synchronized int getSize()
	{
		return getMap().size();
	}
   	
	/**
	 * Get an array of the Keys
	 */
	public synchronized Object [] getKeys()
	{
		// Returns a snapshot array, so later changes to the cache do not affect it.
		return getMap().keySet().toArray();
	}

	/**
	 * Clears all key mappings from the cache.
	 */
	public synchronized void	clear()
	{
		getMap().clear();
	}

}
