/*
 * Forwards both RefWrapper calls to the inner wrapper given at construction, so this object
 * reports the same reference and referent as that wrapper.
 */
package com.ellebex.util.cache;

/**
 * Simple delegate to another <code>RefWrapper</code>.
 */
public class DelegatingRefWrapper implements RefWrapper
{
	//*************************************************************************
	// Private Fields
	//*************************************************************************

	private RefWrapper mWrapper;

	
	//************************************************************************* 
	// Public Methods
	//*************************************************************************
	
	/**
	 * Constructs a <tt>DelegatingRefWrapper</tt>.
	 */
	public DelegatingRefWrapper( RefWrapper wrapper )
	{
		// The wrapper is not checked, so a null here makes both later calls throw
		// NullPointerException.
		mWrapper	= wrapper;
	}


	//************************************************************************* 
	// RefWrapper Methods
	//*************************************************************************
	
	public Object getReference()
	{
		// The result is whatever the inner wrapper reports, so for an inner StrongRefWrapper it is
		// that inner object, not this delegate.
		return mWrapper.getReference();
	}

	public Object getReferent()
	{
		return mWrapper.getReferent();
	}

}
