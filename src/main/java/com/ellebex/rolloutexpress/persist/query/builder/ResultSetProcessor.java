package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * Strategy for processing a result set returned from a Query.
 *
 */
public abstract class ResultSetProcessor implements RPCSerializable {
    /**
     * Called just before running the query this
     * <code>ResultSetProcessor</code> is a part of.
     * This method allows for implementations of <code>ResultSetProcessor</code>
     * to initialize and do any per-query initialization before the query
     * callback method (processResultSet) is called.
     */
    protected void prepareToRunQuery()
	throws PersistenceManagerException
    {
    }

    /**
     * Process the given result set.
     *
     * @param inResultSet a <code>ResultSet</code> value
     *
     */
    public abstract void processResultSet(ResultSet inResultSet)
        throws PersistenceManagerException,
               SQLException;

    /**
     * Indicates if the associations for the beans returned by the query
     * result set should be loaded.
     *
     * @return a <code>boolean</code> value
     *
     */
    public boolean loadAssociations() {
        // By default associations are not loaded; a subclass must override to enable it.
        return false;
    }

    /**
     * Retrieve the results as an <code>Iterator</code> of
     * <code>PersistentBean</code> values.
     *
     * @return an <code>Iterator</code> value. <b>null</b> if the result set
     * did not contain any <code>PersistentBean</code> values.
     *
     */
    public Iterator getResultIterator() {
        // The default null makes QueryExecutorProcessor skip association loading even when
        // loadAssociations is true.
        return null;
    }
}
