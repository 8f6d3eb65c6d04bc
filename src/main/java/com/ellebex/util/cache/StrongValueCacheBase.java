package com.ellebex.util.cache;

import java.util.Map;

/**
 * Base class for cache implementations that hold strong values.
 */
public class StrongValueCacheBase extends CacheBase
{

	//*************************************************************************
	// Protected Methods
	//*************************************************************************

	protected StrongValueCacheBase( Map map, ValueFactory factory )
	{
		super( map, factory );
	}
        

	//*************************************************************************
	// Public Methods
	//************************************************************************

	/**
	 * Get the associated value for the passed in key.
	 *
	 * @param   key         Key to map
	 * @param   factory   Factory to use to create value.
	 * @return  value mapped by the key
	 */
	public synchronized Object get( Object key, ValueFactory factory )
	{
		Object value = getMap().get( key );
		// A stored value is never null, so null here always means the key is absent.
		if(value == null)
		{
			if (factory == null)
				factory = getDefaultFactory();
			// A null argument falls back to the default factory, so at least one of the two must
			// be non-null.
			value = factory.createValue( key );
			// A null result is returned without storing anything, so a later get asks the factory
			// again.
			if (value == null)
				return null;
			
			getMap().put( key, value );
			added( key, value );
		}
	  
		returning( key, value );

		return value;
	}


	/**
	 * Removes any mapping for the key.
	 */
	public synchronized void	remove( Object key )
	{
		Object value = getMap().remove( key );
		// Nothing is logged when the key was absent.
		if(value != null)
			removed( key );
	}

	/**
	 * Reclaim any entries that is no longer being used.<p>
     * Nothing to do here.
	 */
	public void reclaim()
	{
	}


}
