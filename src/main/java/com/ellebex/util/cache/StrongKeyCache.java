package com.ellebex.util.cache;

import java.util.HashMap;

/**
 * <code>StrongValueCacheBase</code> backed by a <code>HashMap</code>, so keys
 * are compared with {@link Object#equals(Object)}.
 *
 * @see	Cache
 */
public class StrongKeyCache extends StrongValueCacheBase
{
	//*************************************************************************
	// Public Methods
	//*************************************************************************

	/**
	 * Constructs a <tt>StrongKeyCache</tt>.
	 */
	public StrongKeyCache( ValueFactory factory )
	{
		// HashMap matches keys by equals and hashCode and holds keys and values strongly, so
		// entries leave only through remove or clear.
		super( new HashMap(), factory );
	}

	/**
	 * Constructs a <tt>StrongKeyCache</tt>.
	 */
	public StrongKeyCache()
	{
		this( null );
	}

}
