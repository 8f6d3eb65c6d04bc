package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectHasNoIDQueryException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotRetrievedQueryException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Retrieves an object from the datastore. The object must already have
 * its <code>ObjectID</code> set in order for the object to be retrieved
 * from the datastore.<BR><BR>
 */
public class RetrieveObjectQuery extends Query implements Messages {
  /**
     * Stores the <code>PersistentBean</code> that was passed in by
     * the user. At the end of this query, if no errors occurred, that
     * object will contain data retrieved from the datastore.
     */
    PersistentBean mObject;

    /**
     * Stores the class map for the bean being retrieved.
     */
    ClassMap mClassMap;
    
    /**
     * The cache's flush count, taken before the query runs and passed
     * along when updating the cache.
     */
    int mFlushCount;

    /**
     * Flag used to indicate whether an object was indeed retrieved.
     */
    boolean mObjectRetrieved = false;

    /**
     * Flag used to indicate whether this query should run the method to
     * load associations.
     */
    boolean mLoadAssociations;

    /**
     * Constructor - initializes the class map and the object.
     *
     * @param inClassMap the <code>ClassMap</code> for the object.
     * @param inObject the <code>PersistentBean</code> to be retrieved
     * from the datastore.
     *
     * @throws ClassMapException a general ClassMap failure.
     */
    public RetrieveObjectQuery(ClassMap inClassMap, PersistentBean inObject)
        throws ClassMapException {
        // Defaults to loading associations after retrieval.
        this(inClassMap, inObject, true);
    }

    /**
     * Constructor - initializes the class map, the
     * <code>PersistentBean</code> that will be retrieved from the datastore,
     * and the flag to determine if associations should be loaded.
     *
     * @param inClassMap the <code>ClassMap</code> for the object.
     * @param inObject the <code>PersistentBean</code> to be retrieved
     * from the datastore.
     * @param inLoadAssociations used to indicate if this query should run
     * the method to load associations.
     *
     * @throws ClassMapException a general ClassMap failure.
     */
    public RetrieveObjectQuery(ClassMap inClassMap, PersistentBean inObject, boolean inLoadAssociations)
        throws ClassMapException {
        
        // The database comes from the class map rather than from a caller argument.
        super(inClassMap.getDatabase(), false);
        
        mObject = inObject;
        mClassMap = inClassMap;
        mLoadAssociations = inLoadAssociations;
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
        throws ClassMapException, SQLException, QueryException, PersistenceManagerException {

        // An object without an ID stops the query here, before the flush count is read.
        if(mClassMap.getBeanManager().getObjectID(mObject) == null) {
            throw new ObjectHasNoIDQueryException(new ROXMessage("pm.qe.OBJECT_HAS_NO_ID", new String[] { mObject.toString() }));  
        }
        mFlushCount = mClassMap.getCacheFlushCount();       
    }

    /**
     * Generate the SQL statement for this query.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected SQLStatement generateSQLStatement()
        throws ClassMapException, PersistenceManagerException {

        // The select is built from the bean itself, which the check in prepareToRunQuery requires
        // to have an ID.
        return mClassMap.getSelectSQLFor(mObject);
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
        throws ClassMapException, SQLException, QueryException, PersistenceManagerException {
    
        // TODO: also make sure that there's not a second object in the ResultSet (error)
        if (inResultSet.next()) {
          // Data is written into the caller's bean; no new instance is created.
          mClassMap.retrieveObject(mObject, inResultSet);
          // Records success so finalizeQuery can tell whether the bean holds datastore data.
          mObjectRetrieved = true;
        } else {
            // The message carries the object's ID so the missing row can be identified.
            throw new ObjectNotRetrievedQueryException(new ROXMessage("pm.qe.OBJECT_NOT_RETRIEVED", mClassMap.getBeanManager().getObjectID(mObject).toString()));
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
     * Finalize this query by loading associations if requested and
     * updating the cache if an object was retrieved.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws QueryException a general query failure.
     * @throws SQLException a general SQL failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected void finalizeQuery()
        throws ClassMapException, SQLException, QueryException, PersistenceManagerException {
        // Associations load whenever requested, regardless of mObjectRetrieved. The cache is
        // updated only for an object that was actually read.
        if (mLoadAssociations == true) {
            loadAssociations(mClassMap, mObject);
        }

        if (mObjectRetrieved) {
          // Uses the flush count read in prepareToRunQuery, before the select ran.
          mClassMap.updateCache(mObject, mFlushCount);
        }
    }
}
