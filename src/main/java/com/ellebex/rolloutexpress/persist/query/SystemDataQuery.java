/*
 * Tells whether system data was loaded by reading the ROX_SYSTEM_DATA table, and records a load
 * with an insert. hasDataBeenLoaded resets a flag and runs the query, and the result-set step sets
 * the flag if any row exists. markDataLoadedTime adds a row stamped with the database's now(),
 * after which the check returns true.
 */
package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is used to determine if system data has been loaded in
 * the database or not.
 */
public class SystemDataQuery extends Query
{
    /**
     * Set by processResultSet during runQuery and read by hasDataBeenLoaded.
     */
    private boolean mDataPreviouslyLoaded;
    
    public SystemDataQuery(Database db)
    {
	super(db, false);
    }

    protected void prepareToRunQuery()
    {
    }

    protected SQLStatement generateSQLStatement()
    {
	SQLStatement result = new SQLStatement();
	// Select and from keywords come from the Database, so the statement reads as SELECT
	// C_DATA_LOAD_TIME FROM ROX_SYSTEM_DATA in its dialect.
	result.addSQLClause(getDatabase().getClauseStringSelect());
	result.addSQLClause(" C_DATA_LOAD_TIME ");
	result.addSQLClause(getDatabase().getClauseStringFrom());
	result.addSQLClause(" ROX_SYSTEM_DATA ");
	return result;
    }
	
    protected void processResultSet(ResultSet rs)
        throws SQLException
    {
        // One row is enough; its value is not read.
        if (rs.next()) {
            mDataPreviouslyLoaded = true;
        }
    }

    protected void numRowsUpdated(int numRows) {}
    protected void finalizeQuery() {}

    public boolean hasDataBeenLoaded()
	throws PersistenceManagerException
    {
        // Reset first so a true from an earlier call is not returned again.
        mDataPreviouslyLoaded = false;
        runQuery();
	return mDataPreviouslyLoaded;
    }

    public void markDataLoadedTime()
        throws PersistenceManagerException
    {
        String setDataLoaded =
	    "INSERT INTO ROX_SYSTEM_DATA(C_DATA_LOAD_TIME) VALUES(now())";
        // Runs through a separate RawSQLQuery on the same database rather than through this query.
        new RawSQLQuery(getDatabase(), setDataLoaded).runQuery();
    }
}
