package com.ellebex.util.cache;

import java.lang.ref.ReferenceQueue;

/**
 * An implementation of a <code>RefWrapper</code> interface that holds
 * strong references.
 */
public class StrongRefWrapper implements RefWrapper
{
	//*************************************************************************
	// Private Class
	//*************************************************************************

	private static class Factory implements RefWrapperFactory
	{
		public RefWrapper createWrapper( RefWrapperFactory factory,
										  Object key,
										  Object value,
										  ReferenceQueue queue )
		{
			// The queue is ignored because a strong value is never cleared or enqueued.
			return new StrongRefWrapper( value );
		}
	   
	}

	/**
	 * Global Factory instance
	 */
	public static final RefWrapperFactory	FACTORY = new Factory();
	
	
	//*************************************************************************
	// Private Fields
	//*************************************************************************

	private Object mReferent;

	
	//************************************************************************* 
	// Public Methods
	//*************************************************************************
	
	/**
	 * Constructs a <tt>StrongRefWrapper</tt>.
	 */
	public StrongRefWrapper( Object referent )
	{
		mReferent   = referent;
	}


	//************************************************************************* 
	// RefWrapper Methods
	//*************************************************************************
	
	public Object getReference()
	{
		// The wrapper serves as its own reference. It is never enqueued, so reclaim never removes
		// these entries, and it is matched in the reverse map by identity.
		return this;
	}

	public Object getReferent()
	{
		// Never null unless a null value was wrapped, and the cache never stores a null value.
		return mReferent;
	}

	
	/**
	 * Creates and returns a new instance of this class' cache.
	 */
	public static WrappedValueCache		getCache( ValueFactory factory )
	{
		return new WrappedValueCache( factory, FACTORY );
	}
    
	/**
	 * Creates and returns a new instance of this class' cache.
	 */
	public static WrappedValueCache		getCache()
	{
		return getCache( null );
	}

}
