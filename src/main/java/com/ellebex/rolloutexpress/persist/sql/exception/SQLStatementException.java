/*
 * Persistence manager exception that can hold another exception passed to its constructor.
 */
package com.ellebex.rolloutexpress.persist.sql.exception;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public class SQLStatementException extends PersistenceManagerException
{
    /**
     * Stays null when the no-argument constructor is used.
     */
    Exception mException;

    public SQLStatementException()
    {
        // nop
    }

    public SQLStatementException( Exception e )
    {
        mException = e;
    }

}
