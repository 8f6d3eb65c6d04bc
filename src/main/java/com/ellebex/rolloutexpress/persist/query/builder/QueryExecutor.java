/*
 * Runs a built SqlQuery through the Query base class. It writes the query's SQL into a fresh
 * SQLStatement and keeps the row count reported after execution. Once the query has run, it clears
 * the class-map cache of the modified table for modifying queries other than inserts. The base
 * class is told the query modifies data exactly when the SqlQuery is a SqlModQuery. Result sets
 * are ignored here, and subclasses override processResultSet to read them.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.Query;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

class QueryExecutor extends Query {
    private SqlQuery mSqlQuery;

    /**
     * Stays -1 until numRowsUpdated is called, so -1 means no count was reported.
     */
    private int mUpdateCount = -1;

    public QueryExecutor(Database db,
                         SqlQuery inSqlQuery) {
        super(db, inSqlQuery instanceof SqlModQuery);
        mSqlQuery = inSqlQuery;
    }

    public QueryExecutor(SqlQuery inSqlQuery) {
        // Uses the default database of the PersistenceManager singleton.
        this(PersistenceManager.getInstance().getDefaultDatabase(), inSqlQuery);
    }

    public int getUpdateCount() {
        return mUpdateCount;
    }

    protected SQLStatement generateSQLStatement()
        throws PersistenceManagerException, ClassMapException
    {
        SQLStatement	sql = new SQLStatement();
        
        mSqlQuery.writeSQL(sql);
        
        return sql;
    }

    protected void numRowsUpdated(int numRowsAffected) throws QueryException {
        mUpdateCount = numRowsAffected;
    }
    
    protected void processResultSet(ResultSet inResultSet)
        throws ClassMapException,
               SQLException,
               QueryException,
               PersistenceManagerException
    {
        // Nothing to do here for a generic query.
    }

    protected void prepareToRunQuery()
        throws PersistenceManagerException,
               QueryException,
               SQLException,
               ClassMapException
    {
    }
    
    protected void finalizeQuery()
        throws PersistenceManagerException,
               QueryException,
               SQLException,
               ClassMapException
    {
        // Inserts are skipped, so only the other SqlModQuery kinds, which may change rows already
        // cached, invalidate the cache of the modified table's class map.
        if (mSqlQuery instanceof SqlModQuery &&
            !(mSqlQuery instanceof Insert))
        {
            // Make sure that the cache is cleared only for SqlModQuery
            // instances that are not inserts.
            SqlModQuery	modQuery = (SqlModQuery)mSqlQuery;
            
            modQuery.getModTable().getClassMap().invalidateCache();
        }
    }
}
