package com.ellebex.util.cache;

/**
 * A special type of ValueFactory that always returns null.
 */
public class IdleValueFactory implements ValueFactory
{
	//*************************************************************************
	// Constants
	//*************************************************************************
    
	/**
	 * Global instance of <tt>IdleValueFactory</tt> to be shared wherever possible.
	 */
	public static final IdleValueFactory GLOBAL = new IdleValueFactory();
	
	
	//*************************************************************************
	// ValueFactory Interface
	//*************************************************************************
	
	public Object createValue( Object key )
	{
		// Returning null turns a cache get into a pure lookup: a missing key is neither created
		// nor stored. The factory is stateless, so GLOBAL can be shared.
		return null;
	}

	
}
