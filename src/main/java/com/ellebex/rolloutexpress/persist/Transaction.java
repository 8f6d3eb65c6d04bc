package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;

import java.sql.SQLException;

/**
 * Interface which defines a PersistenceManager Transaction object.
 */
public interface Transaction
{
	/**
	 * Executes the transaction.
	 * 
	 * @throws PersistenceManagerException if some Persistence error occurs
	 */
	public Object execute()
		throws ClassMapException, SQLException, PersistenceManagerException, QueryException;
}
