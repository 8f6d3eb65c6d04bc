package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedPersistentObject;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotRetrievedQueryException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Retrieves a versioned object from the datastore.
 * Both the root ID and the version number must be set to use this
 * query.<BR><BR>
 */
public class RetrieveVersionedObjectQuery extends Query {

    /**
     * Stores the <code>ClassMap</code> for the object being
     * retrieved.
     */
    private ClassMap mClassMap;

    /**
     * Stores the root ID for the object being retrieved.
     */
    private ObjectID mRootID;

    /**
     * Stores the version number for the object being retrieved.
     */
    private VersionNumber mVersionNumber;

    
    /**
     * Stores the object that was retrieved.
     */
    private VersionedPersistentObject mRetrievedObject = null;
    

    /**
     * The cache's flush count, taken before the query runs and passed
     * along when updating the cache.
     */
    private int mFlushCount;
    
    /**
     * Constructor - initialize the <code>Database</code>, the
     * <code>ClassMap</code>, the root ID and the version number.
     *
     * @param inDatabase the <code>Database</code> to use to run the
     * query.
     * @param inClassMap the <code>ClassMap</code> for the object being
     * retrieved.
     * @param inRootID the root ID for the object being retrieved.
     * @param inVersionNumber the version number for the object being retrieved.
     */
    public RetrieveVersionedObjectQuery(Database inDatabase,
                                     ClassMap inClassMap,
                                     ObjectID inRootID,
                                     VersionNumber inVersionNumber) {
        super(inDatabase, false);
        // Checked before any field is set. The constructor declares no checked exceptions, so a
        // failure here must be unchecked.
        inClassMap.checkReadPermission();
        mClassMap = inClassMap;
        mRootID = inRootID;
        mVersionNumber = inVersionNumber;
    }

   /**
     * Finalize this query by loading the associations of the retrieved
     * object and updating the cache.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws QueryException a general query failure.
     * @throws SQLException a general SQL failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected void finalizeQuery()
        throws PersistenceManagerException, QueryException, SQLException, ClassMapException {
        // The field stays null when processResultSet threw, so nothing is loaded or cached then.
        if (mRetrievedObject != null) {
            loadAssociations(mClassMap, mRetrievedObject);
            mClassMap.updateCache(mRetrievedObject, mFlushCount);        
        }
    }

    
    /**
     * Generate the SQL statement for this query.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected SQLStatement generateSQLStatement()
        throws PersistenceManagerException, ClassMapException {

        SQLStatement theStatement =
            mClassMap.getTableAndColumnSelectionClause();
        StringBuffer whereClause =
            new StringBuffer(getDatabase().getClauseStringWhere());
        
        // Shape: <where> ROOT_ID=<id> <and> VERSION='<version>'. Both the root and the exact
        // version must match.
        whereClause.append(" ").append("ROOT_ID");
        whereClause.append("=").append(mRootID.generateSQLInsertValues());
        whereClause.append(" ").append(getDatabase().getClauseStringAnd()).append(" ");
        whereClause.append("VERSION").append("=");
        // The version is wrapped in single quotes as a string literal, while the root ID supplies
        // its own SQL text.
        whereClause.append("'").append(mVersionNumber.getSingleVersionNumber()).append("'");
        
        theStatement.addSQLClause(whereClause.toString());
        return theStatement;
    }
    
    /**
     * Do any work prior to running the query.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws QueryException a general query failure.
     * @throws SQLException a general SQL failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected void prepareToRunQuery()
        throws PersistenceManagerException, QueryException, SQLException, ClassMapException {
        
        // Taken before the query runs and later passed to updateCache with the retrieved object.
        mFlushCount = mClassMap.getCacheFlushCount();       
    }

    /**
     * Process the result set that results from running the query.
     *
     * @param inResultSet the result set.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws QueryException a general query failure.
     * @throws SQLException a general SQL failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected void processResultSet(ResultSet inResultSet)
        throws PersistenceManagerException, QueryException, SQLException, ClassMapException {

        // Only the first row is read; any further rows are ignored without error.
        if (inResultSet.next()) {
            mRetrievedObject = (VersionedPersistentObject)mClassMap.newInstance();
            mClassMap.retrieveObject(mRetrievedObject, inResultSet);
        } else {
            // The message names both the root and the version so the missing combination can be
            // identified.
            throw new ObjectNotRetrievedQueryException(new ROXMessage("pm.qe.OBJECT_NOT_RETRIEVED_VERSION", mRootID.toString(), mVersionNumber.toString()));
        }
    }

    /**
     * Sets the number of added/deleted rows during a <code>DML</code>
     * update statement.
     *
     * @param numRowsAffected the number of rows affected.
     *
     * @throws QueryException if there is an error updating the number of
     * affected rows.
     */
    protected void numRowsUpdated(int numRowsAffected)
        throws QueryException {
    }

    /**
     * Accessor for the retrieved object. It will return that
     * object.
     *
     * @return the <code>VersionedPersistentObject</code> that was
     * retrieved by this query.
     * @throws ObjectNotRetrievedQueryException if object was not retrieved.
     */
    public VersionedPersistentObject getRetrievedObject()
      throws ObjectNotRetrievedQueryException
    {
      // Covers calls made before the query ran or after processing threw.
      if (mRetrievedObject == null) {
        throw new ObjectNotRetrievedQueryException(new ROXMessage("pm.qe.OBJECT_NOT_RETRIEVED_VERSION", mRootID.toString(), mVersionNumber.toString()));
      }
      return mRetrievedObject;
    }
}
