/*
 * Inserts a batch of new beans through one combined SQL statement. The constructor rejects the
 * batch if any bean is already persistent, so every bean takes the insert path in the base class.
 * prepareToRunQuery saves each bean's associations first. generateSQLStatement joins one insert
 * per bean with " ; ". numRowsUpdated then marks every bean persistent and drops it from the
 * cache.
 */
package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.SQLException;

/**
 * This class is used to persist multiple new objects in a database with a single trip
 * to the database.
 */
public class SaveMultiObjectQuery extends SaveObjectQueryBase implements Messages
{
    /**
     * Beans in the batch, in the order their inserts are emitted; the array is held as passed.
     */
    private PersistentBean[] mObjects;

    public SaveMultiObjectQuery(ClassMap inClassMap,
                                PersistentBean[] inObjects)
        throws PersistenceManagerException
    {
        super(inClassMap);
        mObjects = inObjects;

        // One already-persistent bean fails the whole batch with a QueryException before any SQL
        // is built, because this path only inserts.
        for (int i = 0; i < inObjects.length; i++) {
            if (getBeanManager().isPersistent(inObjects[i])) {
                throw new QueryException(new ROXMessage("pm.qe.BATCH_SAVE_UPDATE"));
            }
        }
    }


    protected void prepareToRunQuery()
        throws ClassMapException, SQLException, QueryException,
               PersistenceManagerException
    {
        // Associated objects have to be saved before the batch insert runs.
        if (getClassMap().getAssociationMaps().size() < 1) { return; }


        // Each bean's associations are handled in array order; since none is persistent, the base
        // class only saves them and deletes nothing.
        for (int i = 0; i < mObjects.length; i++) {
            prepareToRunQueryForObject(mObjects[i]);
        }
    }

    protected SQLStatement generateSQLStatement()
        throws ClassMapException, PersistenceManagerException
    {
        SQLStatement stmt = new SQLStatement();

        for (int i = 0; i < mObjects.length; i++) {
            // The separator goes only between statements, so three beans give insert ; insert ;
            // insert with no trailing separator.
            if (i > 0) { stmt.addSQLClause (" ; "); }
            addSQLStatementForObject(stmt, mObjects[i]);
        }
        return stmt;
    }

    protected void numRowsUpdated(int numRowsAffected)
        throws QueryException
    {
        // The affected-row count is not compared here; each bean in the batch gets the post-save
        // bookkeeping.
        for (int i = 0; i < mObjects.length; i++) {
            objectPostUpdate(mObjects[i]);
        }
    }

    protected void finalizeQuery() throws SQLException, PersistenceManagerException {}
}
