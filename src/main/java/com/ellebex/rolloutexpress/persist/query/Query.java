package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.TransactionContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.exception.TransactionNonExistentException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.attribute.AssociationAttributeMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.NoTransactionContextQueryException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.DBConnection;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Provides the lifecycle for objects representing queries into the
 * persistent store.  This implementation also provides several service
 * methods to support queries which need to wander along the persistent
 * object graph.  It makes extensive use of the {@link ClassMap}-related
 * objects.
 *
 */
public abstract class Query
{
    /**
     * Encapsulates an object which can be invoked for each object visited
     * in the object graph.
     */
    protected interface Visitor
    {
        /**
         * Called once per non-null association target. An exception propagates and stops the
         * traversal.
         */
        public void visit(PersistentBean inBean)
            throws ClassMapException, SQLException, QueryException,
                   PersistenceManagerException;
    }

    /** Whether the query is an update or a select */
    boolean mIsUpdate;
    /** Database to work on */
    Database mDatabase;

    /**
     * Constructs the Query object with the minimum necessary information.
     */
    public Query(Database inDatabase, boolean inIsUpdate)
    {
        // Fixed at construction. It decides whether runQueryImpl uses processUpdate and
        // numRowsUpdated or processQuery and processResultSet.
        mIsUpdate = inIsUpdate;
        mDatabase = inDatabase;
    }

    /** Get the mDatabase attribute of the Query object */
    public Database getDatabase()
    {
        return mDatabase;
    }

    /**
     * This method invokes all the methods in the Query lifecycle.  
     *
     * @exception ClassMapException if something goes wrong populating
     *            associations.
     */
    public void runQuery()
        throws ClassMapException, QueryException, PersistenceManagerException
    {
        // Captured so the anonymous Transaction can call the private doRunQuery on this query.
        final Query theQuery = this;

        // the Transaction that runs the query lifecycle
        Transaction theTransaction =
            new Transaction()
            {
                public Object execute()
                    throws ClassMapException, SQLException, PersistenceManagerException, QueryException
                {
                    // Runs inside the transaction executed below, so doRunQuery can find a current
                    // transaction context.
                    theQuery.doRunQuery();
                    
                    // return an object that wraps any information obtained
                    // in the query.
                    return theQuery;
                }
            };

        // have the transaction manager execute the Transaction against
        // this query's database.
        PersistenceManager.getInstance().getTransactionManager().transact(theTransaction, mDatabase);
    }


    /**
     * Runs the Query lifecycle within the current transaction context.
     */
    private void doRunQuery()
        throws ClassMapException, SQLException, QueryException, PersistenceManagerException
    {
        // grab the current transaction context and get the connection off
        // of it for use in running the query through it.

        prepareToRunQuery();

        // prepareToRunQuery has already run here and sits outside the try below. If it or the
        // context lookup throws, finalizeQuery is not called.
        PersistenceManager thePM = PersistenceManager.getInstance();
        // get the TransactionContext of the currently running Transaction
        TransactionContext theTransContext = null;
        try {
            theTransContext = thePM.getTransactionManager().getTransactionContext();
        }
        catch (TransactionNonExistentException tne) {
            // The query was run outside a transaction. The original exception is replaced and not
            // chained.
            throw new NoTransactionContextQueryException();
        }

        DBConnection conn = theTransContext.getConnection();
        try {
            runQueryImpl(conn);
        } finally {
            // Runs whether runQueryImpl returns or throws, after the result set and statement are
            // closed.
            finalizeQuery();
        }
    }
    

    private void runQueryImpl(DBConnection inConnection)
         throws ClassMapException, SQLException, QueryException, PersistenceManagerException
    {
        SQLStatement stmt = null;
        ResultSet rs = null;
        int numRowsAffected = 0;
        try {
            stmt = generateSQLStatement();

            // Exactly one of the two result callbacks runs per execution.
            if (mIsUpdate) {
                numRowsAffected = inConnection.processUpdate(stmt);
                numRowsUpdated(numRowsAffected);
            } else {
                rs = inConnection.processQuery(stmt);
                processResultSet(rs);
            }
        } finally {
            // The result set is closed before its statement. Both stay null if
            // generateSQLStatement throws, and then nothing is closed.
            if (rs != null) {
                rs.close();
            }

            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Traverses each of the associations involving the given object and
     * invokes the {@link Visitor#visit(PersistentBean)} method on the
     * supplied <code>Visitor</code> object for each non-null target.
     *
     * @exception ClassMapException      if mapping errors occur
     * @exception SQLException          if SQLException occurs during retrieval
     * @exception PersistenceManagerException if errors occur getting a class map
     * @exception QueryException if general query errors occur.
     */
    protected void forEachAssociation(PersistentBean inObj,
                                      Visitor inVisitor)
        throws ClassMapException, SQLException, QueryException,
               PersistenceManagerException
    {
        // get an enumeration of all associations
        ClassMap classMap = PersistenceManager.getBeanManager().getClassMap(inObj);
        HashMap theAssocAttrMaps = classMap.getAssociationMaps();
        // HashMap iteration order is unspecified, so associations are visited in no fixed order.
        Iterator theIT = theAssocAttrMaps.values().iterator();

        while (theIT.hasNext()) {
            // for each association, get the current value of the attribute
            AssociationAttributeMap currMap =
                (AssociationAttributeMap)theIT.next();
            PersistentBean theTargets[];

            if (currMap.isArray()) {
                // An array association may yield null, which the loop condition below treats as
                // having no targets.
                theTargets = (PersistentBean[])currMap.getValue(inObj);
            } else {
                    // A single-valued association is wrapped in a one-element array so both kinds
                    // share the loop. A null value becomes a null element and is skipped.
                    theTargets = new PersistentBean[1];
                    theTargets[0] = (PersistentBean)currMap.getValue(inObj);
            }

            for (int i = 0;
                 ((theTargets != null) && (i < theTargets.length));
                 i++) {
                // ignore null targets.
                if (theTargets[i] != null) {
                    inVisitor.visit(theTargets[i]);
                }
            }
        }
    }

    /**
     * Loads the associations for the given object by invoking
     * {@link ClassMap#loadAssociations(PersistentBean)} on the specified
     * class map.  After this the method marks the bean as persistent
     * to tell it that it has completed loading the associations.
     *
     * @exception ClassMapException     if mapping errors occur
     * @exception SQLException          if SQLException occurs during retrieval
     */
    protected void loadAssociations(ClassMap inClassMap,
                                    PersistentBean bean)
        throws ClassMapException, SQLException, QueryException,
               PersistenceManagerException
    {
        inClassMap.loadAssociations(bean);

        // The bean is marked persistent only after loading succeeds. If loadAssociations throws,
        // it is left unmarked.
        inClassMap.getBeanManager().setPersistent(bean, true);
    }

    /**
     * Retrieves the object of the specified type with the given <code>ID</code>
     * from the persistent store, optionally including it's dependencies.
     */
    protected PersistentBean retrieve(ClassMap inClassMap, 
                                      ObjectID inOID,
                                      boolean inDeep)
        throws ClassMapException, SQLException, QueryException,
               PersistenceManagerException
    {
        PersistentBean outResult = inClassMap.newInstance();
        // The ID must be set before the query runs, because RetrieveObjectQuery fills in this same
        // instance.
        inClassMap.getBeanManager().setObjectID(outResult, inOID);

        // Create a new RetrieveObjectQuery which will perform the hard
        // work for us.
        RetrieveObjectQuery theQuery =
            new RetrieveObjectQuery(inClassMap, outResult, inDeep);
        // Runs its own full lifecycle through runQuery. The populated outResult is returned, not
        // anything taken from the query.
        theQuery.runQuery();
        
        return outResult;
    }

    ////////////////////////////////////////////////////////////////////
    ////                    Query Lifecycle                         ////
    ////////////////////////////////////////////////////////////////////

    /**
     * Prepares the Query for execution.  This can entail the construction
     * of auxiliary query objects to obtain information needed for
     * subsequent queries.
     */
    protected abstract void prepareToRunQuery()
        throws ClassMapException, SQLException, QueryException,
               PersistenceManagerException;

    /**
     * Generates an SQLStatement object from this Query.  This method will
     * be called directly before running the Query.
     *
     * @exception ClassMapException if something goes wrong
     *                                   reflecting
     * @return a valid SQLStatement object
     */
    protected abstract SQLStatement generateSQLStatement()
         throws ClassMapException, PersistenceManagerException;

    /**
     * If a select query, the result set of the query is passed to this
     * method to allow reading in data from the result set into this object.
     *
     * @param inResultSet The result set from which to retrieve the data.
     */
    protected abstract void processResultSet(ResultSet inResultSet)
         throws ClassMapException, SQLException, QueryException,
                PersistenceManagerException;

    /**
     * If an update query, the number of rows updated is passed to this
     * method.
     *
     * @param inNumRows the number or rows updated in the database.
     */
    protected abstract void numRowsUpdated(int inNumRows)
         throws QueryException;

    /**
     * After a query is requested to run, it will always call this method.
     */
    protected abstract void finalizeQuery()
         throws ClassMapException, SQLException, QueryException,
                PersistenceManagerException;
}
