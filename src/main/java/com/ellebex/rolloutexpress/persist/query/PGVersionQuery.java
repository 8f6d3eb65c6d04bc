package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Very simple query to pull the full version() string from postgres.
 */
public class PGVersionQuery
    extends Query
{
    /**
     * Null until a query returns a row.
     */
    private String mVersionString;


    /**
     * Constructs the Query object with the minimum necessary information.
     */
    public PGVersionQuery(Database inDatabase) {
        // false marks this as a select, so the lifecycle calls processResultSet rather than
        // numRowsUpdated.
        super(inDatabase, false);
    }


    ////////////////////////////////////////////////////////////////////
    ////                    Query Lifecycle                         ////
    ////////////////////////////////////////////////////////////////////


    /**
     * Prepares the Query for execution.  This can entail the
     * construction of auxiliary query objects to obtain information
     * needed for subsequent queries.
     */
    protected void prepareToRunQuery() {
        // No prepare needed.
    }


    /**
     * Generates an SQLStatement object from this Query.  This method
     * will be called directly before running the Query.
     *
     * @return a valid SQLStatement object
     */
    protected SQLStatement generateSQLStatement() {
        SQLStatement result = new SQLStatement();
        
        result.addSQLClause(getDatabase().getClauseStringSelect());
        // The leading space separates the function call from the select clause the database
        // supplies.
        result.addSQLClause(" version(); ");
        
        return result;
    }


    /**
     * If an update query, the return value of the PreparedStatement.update()
     * method is passed to this method.  If a select query, this method is
     * called once for each potential result of the query to allow reading in
     * data from the result set into this object.
     *
     * @param inResultSet The result set from which to retrieve the data.
     */
    protected void processResultSet(ResultSet inResultSet)
         throws SQLException
    {
        // Since it's just a one-column, one-row query, we don't need to loop.
        if (inResultSet.next()) {
            // Only the first column of the first row is read. With no row, the field keeps its
            // previous value, which is null on the first run.
            mVersionString = inResultSet.getString(1);
        }
    }
    

    /**
     * If an update query, the number of rows updated is passed to this
     * method.
     *
     * @param inNumRows the number or rows updated in the database, as
     *                   reported by PreparedStatement.executeUpdate().
     */
    protected void numRowsUpdated(int inNumRows) {
        // No code needed
    }


    /**
     * After a query is requested to run, it will always call this
     * method.
     */
    protected void finalizeQuery() {
        // No cleanup needed
    }


    ////////////////////////////////////////////////////////////////////
    ////                    Pg-specific                             ////
    ////////////////////////////////////////////////////////////////////


    /**
     * Run the query to get the version string, and return the string.
     */
    public String getPGVersionString() 
        throws PersistenceManagerException
    {
        // Each call runs the query again inside a new transaction.
        runQuery();
        return mVersionString;
    }
}
