package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 Interface which defines a PersistenceManager Transaction object whose
 "execute" method may be called more than once, so it must not depend
 on state left behind by an earlier call.
 
 @see Transaction
 */
public interface ReEntrantTransaction
{
	/**
	 * Executes the transaction.
	 * 
	 * @throws PersistenceManagerException if some Persistence error occurs
	 */
	public Object execute()
		throws PersistenceManagerException;   
}
