package com.ellebex.util.cache;

import com.ellebex.util.logger.Logger;

import java.util.WeakHashMap;

/**
 * A Cache Implementation adds on LRU characteristics on to (almost) any <code>Cache</code>.<p>
 *
 * Methods in this implementation are synchronized, but you almost certainly want to
 * use your own synchronization if you need to perform compound operations.
 */
public class LRUCache implements Cache
{
    //*************************************************************************
    // Private Fields
    //*************************************************************************

    private WeakHashMap mTimeStamps = new WeakHashMap();

    private Cache	mBaseCache;
    private int		mMaxSize;
    
    /**
     * A logical clock that advances by one on each successful get; it is not wall-clock time.
     */
    private long	mTime = 0;

    //*************************************************************************
    // Constructor
    //*************************************************************************

    public LRUCache(Cache baseCache, int maxSize)
    {
        mBaseCache      = baseCache;
        mMaxSize		= maxSize;
    }

    //*************************************************************************
    // Public Methods
    //*************************************************************************

    /**
     * GetteR for the BaseCache.
     * @return Returns the baseCache.
     */
    public Cache getBaseCache()
    {
        return mBaseCache;
    }
	
    /**
     * Getter for the MaxSize field
     * @return The size of the LRU cache
     */
    public int getMaxSize()
	{
		return mMaxSize;
	}
	
	
    public ValueFactory getDefaultFactory()
    {
        return getBaseCache().getDefaultFactory();
    }

    /**
     * Get the associated value for the passed in key.
     *
     * @param   key         Key to map
     * @param   factory		Factory to use to create value (if necessary).
     *						null means use the default factory
     * @return  value mapped by the key
     */
    public synchronized Object get( Object key, ValueFactory factory )
    {
        Object value = getBaseCache().get(key, factory);
        // A miss leaves no timestamp, so only keys the base cache actually holds are tracked.
        if (value == null)
        {
            return null;
        }
        
        // remove and update this key to account for LRU
        mTimeStamps.remove(key);
        // Each hit restamps the key with the next clock value. Smaller stamps mean older use.
        mTimeStamps.put(key, new Long(mTime++));
        
        // take time to reclaim only when we need
        if(getSize() > getMaxSize())
        {
            // Each pass reclaims first, then evicts at most one entry, until the size is within
            // the limit. With maxSize 0, the key just fetched is evicted, but its value is still
            // returned.
            while (true)
            {
                // reclaim before checking size
                reclaim();
                
                // we may not be over the limit any more
                if(getSize() <= getMaxSize())
                {
                    break;
                }
                
                if(Logger.isDebugEnabled(this)) Logger.debug( "Cache size too big: " + getSize() + " with maximum: " + getMaxSize(), this );
                
                // find the oldest key
                Object[] keys = mTimeStamps.keySet().toArray();
                Object oldestKey = null;
                long oldestValue = 0;
                for(int i=0; i<keys.length; i++)
                {
                    // get the time
                    Long time = (Long)mTimeStamps.get(keys[i]);
                    if (time != null)
                    {
                        // now query base cache to make sure it is still there
                        if(getBaseCache().get(keys[i], IdleValueFactory.GLOBAL) == null)
                        {
                            mTimeStamps.remove(keys[i]);
                        }
                        else if((oldestKey==null) || (time<oldestValue))
                        {
                            // The oldest is the live key with the smallest stamp; stamps 3, 7 and
                            // 5 select the key stamped 3.
                            oldestKey = keys[i];
                            oldestValue = time;
                        }
                    }
                }
                
                // Entries without a timestamp cannot be ordered, so
                // stop when no tracked key remains.
                if (oldestKey == null)
                    break;
                remove(oldestKey);
            }
        }
        
        // now return the value
        return value;
    }


    /**
     * Removes any mapping for the key.
     */
    public synchronized void	remove( Object key )
    {
        // Eviction comes through here, so the timestamp is dropped along with the base entry. The
        // lock is reentrant, so calling this from get does not block.
        getBaseCache().remove(key);
        mTimeStamps.remove(key);
    }


    /**
     * Clears all key mappings from the cache.
     */
    public synchronized void	clear()
    {
        getBaseCache().clear();
        mTimeStamps.clear();
    }
    
	/**
	 * How many elements are in the cache
	 */
	public synchronized int getSize()
	{
		return getBaseCache().getSize();
	}

	/**
	 * Get an array of the Keys
	 */
	public synchronized Object [] getKeys()
	{
		return getBaseCache().getKeys();
	}

	/**
	 * Reclaim any entries that is no longer being used.<p>
	 */
	public synchronized void reclaim()
	{
		getBaseCache().reclaim();
	}
}
