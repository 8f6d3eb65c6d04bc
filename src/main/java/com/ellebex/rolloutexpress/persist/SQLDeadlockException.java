package com.ellebex.rolloutexpress.persist;

import java.sql.SQLException;

/**
 * Specializes {@link PMSQLException PMSQLExceptions} for errors
 * caused by a database deadlock.
 *
 * @see PersistenceManager
 */
public class SQLDeadlockException extends PMSQLException
{
    /**
     * Constructs a new <code>SQLDeadlockException</code>.
     */
    public SQLDeadlockException()
	{
		super();		
	}

    /**
     * Constructs a new <code>SQLDeadlockException</code> indicating
     * that the <code>nested</code> <code>SQLException</code> caused this.
     *
     * @param nested the <code>SQLException</code> that caused this to be thrown.
     */
    public SQLDeadlockException(SQLException nested)
	{
		// Wraps the driver's SQLException so callers can tell a deadlock apart from other
		// PMSQLExceptions by type.
		super(nested);
	}
}
