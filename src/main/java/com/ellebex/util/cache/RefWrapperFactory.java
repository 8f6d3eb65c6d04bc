package com.ellebex.util.cache;

import java.lang.ref.ReferenceQueue;

/**
 * An interface for creating wrappers around weak/soft references.<p>
 * 
 */
public interface RefWrapperFactory
{
	//*************************************************************************
	// Public Methods
	//*************************************************************************
	
	public RefWrapper createWrapper( RefWrapperFactory factory,
									  Object key,
									  Object value,
									  ReferenceQueue queue );
}
