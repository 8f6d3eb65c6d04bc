/*
 * Inserts or updates one bean. prepareToRunQuery saves or prunes its associations, and
 * generateSQLStatement produces a single insert or update, giving a new bean its ID.
 * numRowsUpdated requires exactly one affected row before marking the bean saved; any other count
 * raises ObjectNotSavedQueryException.
 */
package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotSavedQueryException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is used to insert or update a single object in the database.
 */
public class SaveObjectQuery extends SaveObjectQueryBase
{
    /**
     * The bean to save, new or existing; the base class picks insert or update from the bean
     * manager's persistent flag.
     */
    private PersistentBean mObject;

    public SaveObjectQuery(ClassMap inClassMap, PersistentBean inObject)
        throws PersistenceManagerException
    {
        super(inClassMap);
        mObject = inObject;
    }

    protected void prepareToRunQuery()
        throws ClassMapException, SQLException, QueryException, PersistenceManagerException
    {
        prepareToRunQueryForObject(mObject);
    }

    protected SQLStatement generateSQLStatement()
        throws ClassMapException, PersistenceManagerException
    {
        SQLStatement stmt = new SQLStatement();
        addSQLStatementForObject(stmt, mObject);
        return stmt;
    }
    
    /**
     * Saving returns no rows to read, so result sets are ignored.
     */
    protected void processResultSet(ResultSet inResultSet)
        throws ClassMapException, SQLException, QueryException,
               PersistenceManagerException
    {
    }

    protected void numRowsUpdated(int numRowsAffected)
        throws QueryException
    {
        // Exactly one row must change: 0 means the statement touched nothing, and 2 or more means
        // it matched several rows; both are reported as failures.
        if (numRowsAffected == 1)  {
            objectPostUpdate(mObject);
        }
        else {
            // The error message names the bean's class through PersistenceManager.getObjectName
            // and is flagged as a validation error.
            ROXMessage objectName = PersistenceManager.getObjectName(mObject.getClass());
            throw new ObjectNotSavedQueryException(
                new ROXMessage("pm.OBJECT_COULD_NOT_BE_SAVED",
                               new String[]{objectName.toString()},
                               ROXMessage.VALIDATION_ERROR));
        }
    }

    protected void finalizeQuery() throws ClassMapException, SQLException, QueryException, PersistenceManagerException {}
}
