package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectHasNoIDQueryException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotFoundQueryException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;
import com.ellebex.util.logger.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A <code>Query</code> to lock the row of a
 * <code>PersistentBean</code> in the database.
 *
 */
public class LockObjectQuery extends Query implements Messages
{
	/**
	 * The object for which the lock will be performed
	 */
	ObjectID	mObjectID;
	
	/**
	 * The <code>ClassMap</code> to lock
	 */
	ClassMap	mClassMap;

	int			mSelectCount = 0;
	
    /**
     * Construct a new LockObjectQuery.
     *
     * @param   inClassMap      The <code>ClassMap</code> of the object
     * @param   inObjectID      The object to lock
     */
    public LockObjectQuery(ClassMap inClassMap,
                           ObjectID inObjectID)
        throws ClassMapException
    {
        super(inClassMap.getDatabase(), false);
		mObjectID = inObjectID;
		mClassMap = inClassMap;
	}

	protected void prepareToRunQuery()
		throws ClassMapException, SQLException, QueryException, PersistenceManagerException
	{
		// A null ID is rejected here, before generateSQLStatement and processResultSet would call
		// mObjectID.
		if(mObjectID == null)
		{
			throw new ObjectHasNoIDQueryException(new ROXMessage("pm.qe.OBJECT_HAS_NO_ID"));
		}
	}

    /**
     * Create a SQL <code>SELECT ... FOR UPDATE</code> statement
     */
	protected SQLStatement generateSQLStatement()
        throws ClassMapException, PersistenceManagerException
    {
        // Builds, for example, "SELECT OBJECTID FROM <table> <primary key WHERE> FOR UPDATE". The
        // keywords come from the database object, so the syntax follows its dialect.
        SQLStatement sql = new SQLStatement();
        sql.addSQLClause(mDatabase.getClauseStringSelect()).addSQLClause(" ");
        sql.addSQLClause("OBJECTID").addSQLClause(" ");
        sql.addSQLClause(mDatabase.getClauseStringFrom()).addSQLClause(" ");
        sql.addSQLClause(mClassMap.getTableMap().getTableName()).addSQLClause(" ");
        mClassMap.addSQLPrimaryKeyWhereClause(sql, mObjectID);
        // FOR UPDATE makes the database hold a row lock on the selected row until the enclosing
        // transaction ends. Selecting it is what takes the lock.
        sql.addSQLClause(" ").addSQLClause(mDatabase.getClauseStringForUpdate());
        return sql;
    }

    /**
     * Only whether a first row exists matters. No row means the object is missing and an
     * ObjectNotFoundQueryException is thrown.
     */
    protected void processResultSet(ResultSet inResultSet)
		throws ClassMapException, SQLException, QueryException,
			   PersistenceManagerException
    {
        // If there are no results, the object wasn't found.
        if(inResultSet.next())
		{
			// The selected value is read only for debug output.
			if (Logger.isDebugEnabled(this))
				Logger.debug("got:" + inResultSet.getString(1), this);
		}
		else
		{
			throw new ObjectNotFoundQueryException(new ROXMessage("pm.qe.OBJECT_NOT_FOUND", mObjectID.toString()));
		}		
    }
	
    /**
     * The lock query updates no rows; nothing to do here.
     */
	protected void numRowsUpdated(int numRowsAffected)
		throws QueryException
    {
    }
    
	protected void finalizeQuery()
		throws ClassMapException, SQLException, QueryException,
			   PersistenceManagerException
	{
	}
}
