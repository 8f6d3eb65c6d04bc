package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.VersionedPersistentObject;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Retrieves all versions of a versioned object, given that object's
 * <code>ClassMap</code> and root ID.<BR><BR>
 */
public class RetrieveAllVersionsQuery extends Query {

    /**
     * Stores the <code>ClassMap</code> for the objects being
     * retrieved.
     */
    private ClassMap mClassMap;

    /**
     * Stores the root ID for the objects being retrieved.
     */
    private ObjectID mRootID;
    
    /**
     * Stores the objects that have been retrieved.
     */
    private Vector mRetrievedObjects =
        new Vector();
    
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
    public RetrieveAllVersionsQuery(Database inDatabase,
                                     ClassMap inClassMap,
                                     ObjectID inRootID) {
        super(inDatabase, false);
        // Checked before any field is set. The constructor declares no checked exceptions, so any
        // failure here must be unchecked.
        inClassMap.checkReadPermission();
        
        mClassMap = inClassMap;
        mRootID = inRootID;
    }

   /**
     * Finalize this query by loading the associations of the retrieved
     * objects and updating the cache.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws QueryException a general query failure.
     * @throws SQLException a general SQL failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected void finalizeQuery()
        throws PersistenceManagerException, QueryException, SQLException, ClassMapException {
        // Runs once per retrieved object in result-set order. With no rows, nothing is loaded or
        // cached.
        Enumeration e = mRetrievedObjects.elements();
        while(e.hasMoreElements()) {
            PersistentBean obj = (PersistentBean)e.nextElement();
            loadAssociations(mClassMap, obj);
            // Associations are loaded before the object is handed to updateCache. Every object
            // from this run carries the same flush count, read in prepareToRunQuery.
            mClassMap.updateCache(obj, mFlushCount);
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
        
        // Produces <where> ROOT_ID=<id SQL>, with the ID's own SQL text appended directly into the
        // clause.
        whereClause.append(" ").append("ROOT_ID");
        whereClause.append("=").append(mRootID.generateSQLInsertValues());
        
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
        // Read before the statement runs, so the count reflects the cache as it was when the query
        // started.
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

        VersionedPersistentObject obj = null;
        
        // Each row becomes a new instance. No rows leaves the list empty without error, unlike the
        // single-object queries, which throw.
        while (inResultSet.next()) {
            // The cast requires the class map's instances to be VersionedPersistentObject.
            obj = (VersionedPersistentObject)mClassMap.newInstance();
            mClassMap.retrieveObject(obj, inResultSet);
            mRetrievedObjects.add(obj);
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
     * Accessor for the retrieved objects. It will return all of those
     * objects, sorted so that the latest version is first.
     *
     * @return an array containing <code>VersionedPersistentObjects</code>
     * that were retrieved by this query.
     */
    public VersionedPersistentObject[] getRetrievedObjects() {
        // A new array is built and sorted on every call; the stored vector keeps result-set order.
        VersionedPersistentObject[] vpo =  (VersionedPersistentObject[])mRetrievedObjects.toArray(new VersionedPersistentObject[mRetrievedObjects.size()]);


        // The retrieved objects are already verified to be
        // VersionedPersistentObject, so there is no need to check
        // that in the comparator.
        //
        Arrays.sort(vpo, 
                    new Comparator() {
                        // Inverse sort - vpo1 must come BEFORE vpo2
                        // if vpo1.version > vpo2.version
                        public int compare(Object o1,
                                           Object o2) {
                            VersionedPersistentObject vpo1 = (VersionedPersistentObject)o1;
                            VersionedPersistentObject vpo2 = (VersionedPersistentObject)o2;
                            
                            // Negating compareTo puts the highest version first, so versions 3, 1,
                            // 2 come back as 3, 2, 1.
                            return - vpo1.getVersionNumber().compareTo(vpo2.getVersionNumber());
                        }
                    });
        return vpo;
    }
}
