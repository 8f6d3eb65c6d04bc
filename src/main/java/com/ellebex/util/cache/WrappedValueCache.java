package com.ellebex.util.cache;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

/**
 * Cache implementation that allows the values of cached
 * data to be soft/weak (reclaimable) references.  These
 * referents are reclaimed by the garbage collector.<p>
 *
 * The cache uses the <code>RefWrapper</code> interface
 * for reclaiming purposes.
 *
 * @see	RefWrapper
 * @see	RefWrapperFactory
 */
public class WrappedValueCache extends CacheBase
{
	//*************************************************************************
	// Private Fields
	//*************************************************************************

	private HashMap				mRMap;
	/**
	 * This field is separate from the private value factory in CacheBase; it builds the wrappers.
	 */
	private RefWrapperFactory	mFactory;
	private ReferenceQueue		mRQueue;


	//*************************************************************************
	// Public Methods
	//*************************************************************************

	/**
	 * Constructs a <tt>WrappedValueCache</tt>.
	 *
	 * @param   vFactory		Factory to be used by {@link #get(Object, ValueFactory)}
	 * @param   wFactory   Factory to use in creating a new
	 *							{@link RefWrapper} proxy.
	 */
	public WrappedValueCache( ValueFactory vFactory,
							   RefWrapperFactory wFactory )
	{
		super( new HashMap(), vFactory );

		// The reverse map runs from reference to key, so a reference polled from the queue can
		// locate its cache entry.
		mRMap	 = new HashMap();
		mRQueue	 = new ReferenceQueue();
		mFactory = wFactory;
	}

	/**
	 * Constructs a <tt>WrappedValueCache</tt> with <code>null</code>
	 * value and wrapper factories.
	 */
	public WrappedValueCache()
	{
		this( null, null );
	}


	/**
	 * @see com.ellebex.util.cache.Cache#get(Object, ValueFactory)
	 */
	public synchronized Object get( Object key, ValueFactory factory )
	{
		Object value;
		RefWrapper rw = (RefWrapper)getMap().get( key );
		if(rw != null)
		{
			value = rw.getReferent();
			if(value != null)
			{
				returning( key, value );

				return value;
			}
			// A cleared referent is treated as a miss. Both maps are cleaned before a replacement
			// is created.
			getMap().remove( key );
			mRMap.remove( rw.getReference() );
			reclaimed( key );
		}

		// create a new one
		if (factory == null)
			factory = getDefaultFactory();
			
		value = factory.createValue( key );
		if (value == null)
			return null;

		// if the factory is a RefWrapperFactory, let it control the references
		if (factory instanceof RefWrapperFactory)
		{
			// A factory that is also a RefWrapperFactory chooses its own wrapper type and receives
			// this cache's wrapper factory.
			rw = ((RefWrapperFactory)factory).createWrapper( mFactory, key, value, mRQueue );
		}
		else
		{
			// The cache's wrapper factory must be non-null here; the no-argument constructor
			// leaves it null.
			rw = mFactory.createWrapper( null, key, value, mRQueue );
		}
		getMap().put( key, rw );
		// The reference object is the key, matching what mRQueue.poll later returns.
		mRMap.put( rw.getReference(), key );
		added( key, value );

		returning( key, value );

		return value;
	}
	
	/**
	 * @see com.ellebex.util.cache.Cache#remove(Object)
	 */
	public synchronized void	remove( Object key )
	{
		RefWrapper rw = (RefWrapper)getMap().remove( key );
		if(rw != null)
		{
			mRMap.remove( rw.getReference() );
			removed( key );
		}
	}

	/**
	 * @see com.ellebex.util.cache.Cache#reclaim()
	 */
	public synchronized void reclaim()
	{
		while(true)
		{
			// poll does not block, so the loop ends as soon as the queue is empty.
			Object r = mRQueue.poll();
			if(r == null)
			{
				break;
			}
			Object key = mRMap.remove( r );
			// A reference already dropped by get, remove or clear has no key left, so it is
			// skipped.
			if(key == null)
			{
				continue;
			}
			getMap().remove( key );
			reclaimed( key );
		}
	}

	/**
	 * @see com.ellebex.util.cache.Cache#clear()
	 */
	public synchronized void clear()
	{
		super.clear();
		// The queue is not drained. Stale references still on it are skipped by reclaim because
		// their keys are gone.
		mRMap.clear();
	}
}
