package com.ellebex.util.cache;

/**
 * An interface for wrapping weak/soft references.<p>
 *
 * Allows the <code>WrappedValueCache</code> to facilitate the reclaim
 * facility.<p>
 * 
 */
public interface RefWrapper
{
	//*************************************************************************
	// Public Methods
	//*************************************************************************

	/**
	 * Returns the wrapped (reclaimable) reference.<p>
	 *
	 * This reference gets enqueded on a reference queue when it
	 * gets reclaimed.  This wrapper allows the parent
	 * <code>WrappedValueCache</code> to collect those
	 * references and remove the entry from the cache.
	 */
	public Object	getReference();

	/**
	 * Returns the true (or strong) reference.
	 */
	public Object	getReferent();

}
