package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.VersionedPersistentBean;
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
 * Retrieves the latest version of a versioned object, given that object's
 * <code>ClassMap</code> and root ID.<BR><BR>
 */
public class RetrieveLatestVersionQuery extends Query {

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
     * Stores the object that was retrieved.
     */
    private VersionedPersistentBean mRetrievedObject = null;
    
    /**
     * The cache's flush count, taken before the query runs and passed
     * along when updating the cache.
     */
    private int mFlushCount;

    /**
     * Constructor - initialize the <code>Database</code>, the
     * <code>ClassMap</code>, and the root ID.
     *
     * @param inDatabase the <code>Database</code> to use to run the
     * query.
     * @param inClassMap the <code>ClassMap</code> for the object being
     * retrieved.
     * @param inRootID the root ID for the object being retrieved.
     */
    public RetrieveLatestVersionQuery(Database inDatabase,
                                     ClassMap inClassMap,
                                     ObjectID inRootID) {
        super(inDatabase, false);
        
        // Checked before any field is set. The constructor declares no checked exceptions, so a
        // failure here must be unchecked.
        inClassMap.checkReadPermission();

        mClassMap = inClassMap;
        mRootID = inRootID;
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

        // The field stays null when processResultSet threw, so nothing is loaded or cached in that
        // case.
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
        // Shape: <where> ROOT_ID=<id> <and> VERSION=(<select> MAX(VERSION) from <table> <where>
        // <table>.ROOT_ID=<id>). The subquery finds the newest version for this root, and the
        // outer condition keeps only that row.
        whereClause.append(" ").append("ROOT_ID");
        whereClause.append("=").append(mRootID.generateSQLInsertValues());
        whereClause.append(" ").append(getDatabase().getClauseStringAnd()).append(" ");
        whereClause.append("VERSION").append("=");
        whereClause.append("(").append(getDatabase().getClauseStringSelect()).append(" ");
        whereClause.append("MAX(").append("VERSION");
        whereClause.append(")").append(" from ").append(mClassMap.getTableMap().getTableName());
        whereClause.append(" ").append(getDatabase().getClauseStringWhere());
        // The inner ROOT_ID is qualified with the table name, and the same ID text is used in both
        // places so that the subquery targets the same root.
        whereClause.append(" ").append(mClassMap.getTableMap().getTableName());
        whereClause.append(".").append("ROOT_ID").append("=");
        whereClause.append(mRootID.generateSQLInsertValues()).append(")");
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
            mRetrievedObject = (VersionedPersistentBean)mClassMap.newInstance();
            mClassMap.retrieveObject(mRetrievedObject, inResultSet);
        } else {
            // No row means the root has no stored version. The query fails here rather than
            // leaving a null result behind.
            throw new ObjectNotRetrievedQueryException(new ROXMessage("pm.qe.OBJECT_NOT_RETRIEVED_LATEST", mRootID.toString()));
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
     * @return the <code>VersionedPersistentBean</code> that was
     * retrieved by this query.
     * @throws ObjectNotRetrievedQueryException if object was not retrieved.
     */
    public VersionedPersistentBean getRetrievedObject()
      throws ObjectNotRetrievedQueryException
    {
      // Covers calls made before the query ran or after processing threw.
      if (mRetrievedObject == null) {
        throw new ObjectNotRetrievedQueryException(new ROXMessage("pm.qe.OBJECT_NOT_RETRIEVED_LATEST", mRootID.toString()));
      }
      return mRetrievedObject;
    }

}
