package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This result set processor can be used to process a result set containing
 * only an integer value such as the result of a count(*) function. This
 * processor is used by the PersistenceManager.queryForInt function request
 * to process the result set returned from the database.
 *
 * @see com.ellebex.rolloutexpress.persist.PersistenceManager#queryForInt
 */
public class IntValueProcessor extends ResultSetProcessor
{
    /**
     * Process the result set and retrieve the single integer value contained
     * within.
     *
     * @param inResultSet ResultSet containing exactly one int value.
     */
    public void processResultSet(ResultSet inResultSet)
    throws ClassMapException, SQLException, QueryException
    {
        // Only column 1 of the first row is read, and any later rows are ignored.
        if (inResultSet.next())
        {
            // An SQL NULL here yields 0 under JDBC, not the -1 default.
            retrievedValue = IntColumn.getValue(inResultSet, 1);
        }
    }

    /**
     * Get the retrieved int value after calling processResultSet.
     *
     * @return The value read from the ResultSet.
     */
    public int getValue()
    {
        // Stays -1 when the result set had no rows, which cannot be told apart from a real -1.
        return retrievedValue;
    }

    private int retrievedValue = -1;
}
