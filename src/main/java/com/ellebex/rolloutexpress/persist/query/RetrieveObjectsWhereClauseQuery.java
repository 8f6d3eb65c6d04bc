package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Use this query to retrieve all objects which meet the criteria
 * specified in the passed in "where" clause.<BR><BR>
 */
public class RetrieveObjectsWhereClauseQuery extends Query {

    /**
     * Stores the objects that are retrieved.
     */
    QueryResults mQueryResults;

    /**
     * The class that objects will be retrieved for.
     */
    ClassMap mClassMap;

    /**
     * Stores the user's where clause that should be used to retrieve the
     * objects.
     */
    String mWhereClause;

    /**
     * Flag which is used to indicate whether associations should be
     * loaded after the results have been retrieved.
     */
    boolean mLoadAssociations;

    /**
     * Constructor - initializes the <code>Database</code>, the
     * <code>ClassMap</code> and the where clause; associations will be
     * loaded.
     *
     * @param inDatabase the <code>Database</code> to use to run the query.
     * @param inClassMap the <code>ClassMap</code> for the objects being
     * retrieved.
     * @param inWhereClause the where clause to use to retrieve the objects.
     *
     * @throws ClassMapException a general ClassMap failure.
     */
    public RetrieveObjectsWhereClauseQuery(Database inDatabase, ClassMap inClassMap, String inWhereClause)
        throws ClassMapException {
        
        this(inDatabase, inClassMap, inWhereClause, true);
    }

    /**
     * Same as the three-argument form, but lets the caller skip association loading.
     */
    public RetrieveObjectsWhereClauseQuery(Database inDatabase, ClassMap inClassMap,
                                           String inWhereClause, boolean inLoadAssociations)
        throws ClassMapException {
        
        super(inDatabase, false);

        // Checked before any field is set, so a failed check leaves no partly built query.
        inClassMap.checkReadPermission();
        
        mClassMap = inClassMap;
        // A fresh result holder per query instance, filled by processResultSet.
        mQueryResults = new QueryResults();
        mWhereClause = inWhereClause;
        mLoadAssociations = inLoadAssociations;
    }

    /**
     * Accessor method for <code>QueryResults</code>.
     *
     * @return the query results.
     */
    public QueryResults getQueryResults() {
        return mQueryResults;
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
    }

    /**
     * Generate the SQL statement for this query.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected SQLStatement generateSQLStatement()
        throws ClassMapException, PersistenceManagerException {

        SQLStatement theStatement = mClassMap.getTableAndColumnSelectionClause();
        // Null or empty adds no clause, leaving the class map's selection unfiltered. Nothing is
        // prepended, unlike the version queries that add the database's where keyword themselves,
        // so the caller's text has to supply it.
        if ((mWhereClause != null) && (!mWhereClause.equals("" ))) {
            theStatement.addSQLClause(mWhereClause);
        }
        return theStatement;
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

        PersistentBean currObject = null;
    
        // No rows leaves the results empty without error.
        while (inResultSet.next()) {
            try {
                // Instances are made by reflection on the mapped class rather than through
                // mClassMap.newInstance, so the class needs an accessible no-argument constructor.
                currObject = (PersistentBean)mClassMap.getMappedClass().newInstance();
                mClassMap.retrieveObject(currObject, inResultSet);
                mQueryResults.add(currObject);
            } catch (IllegalAccessException e) {
                // Both reflection failures turn into the same ClassMapException, keeping the
                // original cause.
                throw new ClassMapException(new ROXMessage("pm.query.CANT_INSTANCIATE_OBJECT"), e, 1);
            } catch (InstantiationException e) {
                throw new ClassMapException(new ROXMessage("pm.query.CANT_INSTANCIATE_OBJECT"), e, 1);
            }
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
     * Finalize this query by loading the associations of the retrieved
     * objects if requested.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws QueryException a general query failure.
     * @throws SQLException a general SQL failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected void finalizeQuery()
        throws ClassMapException, SQLException, QueryException, PersistenceManagerException {

        if (mLoadAssociations == true) {
            // Walks the same QueryResults that getQueryResults hands out, then calls reset once
            // the walk ends. When associations are skipped, reset is not called.
            while (mQueryResults.hasNext()) {
                loadAssociations(mClassMap, mQueryResults.next());
            }
            mQueryResults.reset();
        }
    }
}
