package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Processes raw SQL update statements on the fly.
 *
 */
public class RawSQLQuery
    extends Query
{
    /**
     * Sent as the whole statement, exactly as given, with no parameters bound.
     */
    String mQueryString;

    /**
     * Constructs the Query object with the given query statement.
     */
    public RawSQLQuery(Database inDatabase, String inQueryString)
    {
        // true makes this an update, so processUpdate runs and processResultSet is never called.
        super(inDatabase, true);
        mQueryString = inQueryString;
    }

    ////////////////////////////////////////////////////////////////////
    ////                    Query Lifecycle                         ////
    ////////////////////////////////////////////////////////////////////

    /**
     * Prepares the Query for execution.  This can entail the construction
     * of auxiliary query objects to obtain information needed for
     * subsequent queries.
     */
    protected void prepareToRunQuery()
        throws ClassMapException, SQLException, QueryException, 
               PersistenceManagerException
    {
        // do nothing.
    }

    /**
     * Generates an SQLStatement object from this Query.  This method will
     * be called directly before running the Query.
     *
     * @exception ClassMapException if something goes wrong
     *                                   reflecting
     * @return a valid SQLStatement object
     */
    protected SQLStatement generateSQLStatement()
         throws ClassMapException
    {
        SQLStatement theStatement = new SQLStatement();
        // Nothing is added before or after the string, so it must be a complete statement on its
        // own.
        theStatement.addSQLClause(mQueryString);

        return theStatement;
    }

    /**
     * If a select query, the result set of the query is passed to this
     * method to allow reading in data from the result set into this object.
     *
     * @param inResultSet The result set from which to retrieve the data.
     */
    protected void processResultSet(ResultSet inResultSet)
         throws SQLException, ClassMapException, PersistenceManagerException
    {
        // do nothing, no results expected.
    }

    /**
     * If an update query, the number of rows updated is passed to this
     * method.
     *
     * @param inNumRows the number or rows updated in the database.
     */
    protected void numRowsUpdated(int inNumRows) throws QueryException
    {
        // do nothing.
    }

    /**
     * After a query is requested to run, it will always call this method.
     */
    protected void finalizeQuery()
         throws ClassMapException,
                SQLException,
                PersistenceManagerException
    {
        // do nothing.
    }
}
