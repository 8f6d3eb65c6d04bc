package com.ellebex.util.cache;

import java.lang.ref.Reference;

/**
 * Helper base class for implementing a reference wrapper for
 * non-strong references.
 */
public class NonstrongRefWrapperBase implements RefWrapper
{
	//*************************************************************************
	// Private Fields
	//*************************************************************************

	private Reference mReference;

	
	//************************************************************************* 
	// Public Methods
	//*************************************************************************
	
	/**
	 * Constructs a <tt>NonstrongRefWrapperBase</tt>.
	 */
	public NonstrongRefWrapperBase( Reference reference )
	{
		mReference   = reference;
	}


	//************************************************************************* 
	// RefWrapper Methods
	//*************************************************************************
	
	public Object getReference()
	{
		// The Reference object itself is returned. WrappedValueCache uses it as a map key to match
		// what the reference queue later hands back.
		return mReference;
	}

	public Object getReferent()
	{
		// Returns null once the collector has cleared the reference, which the cache treats as a
		// miss.
		return mReference.get();
	}
}
