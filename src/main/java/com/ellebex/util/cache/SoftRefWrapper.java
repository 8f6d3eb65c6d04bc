package com.ellebex.util.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * An implementation of a <code>RefWrapper</code> interface that wraps
 * soft references.
 */
public class SoftRefWrapper extends NonstrongRefWrapperBase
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
			// The key is not wrapped; only the value is held softly, and the cache map still holds
			// the key strongly.
			return new SoftRefWrapper( value, queue );
		}
	   
	}

	/**
	 * Global Factory instance.
	 */
	public static final RefWrapperFactory	FACTORY = new Factory();

   
	//************************************************************************* 
	// Public Methods
	//*************************************************************************
	
	/**
	 * Constructs a <tt>SoftRefWrapper</tt>.
	 */
	public SoftRefWrapper( Object referent, ReferenceQueue queue )
	{
	    // Registering the reference on the queue lets it be enqueued once cleared, so reclaim can
	    // drop the cache entry.
	    super(new SoftReference<Object>( referent, queue ));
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
		// This cache has no default value factory, so every get must be given a non-null factory.
		return getCache( null );
	}

}
