package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base class for converting the rows of a result set into results,
 * either as a single result or as multiple results.
 */
public abstract class ResultProcessor
    extends ResultSetProcessor
    implements RPCSerializable {

    /**
     * Stores the final results after processing the result set.
     */
    protected Vector mResults = new Vector();

    /**
     * Fixed at construction. It decides whether processResultSet demands exactly one row.
     */
    private boolean mSingleResult;

    public ResultProcessor(boolean singleResult) {
        mSingleResult = singleResult;
    }

    /**
     * Defaults to multi-row processing, where an empty result set is not an error.
     */
    public ResultProcessor() {
        this(false);
    }
    
    /**
     * Process the result set. This will either call {@link
     * #processSingleRowResultSet} or {@link #processMultiRowResultSet},
     * depending on whether a single result was requested in the
     * constructor.
     *
     * @param inResultSet the result set
     *
     * @throws PersistenceManagerException thrown for any underlying errors.
     */
    public final void processResultSet(ResultSet inResultSet)
        throws PersistenceManagerException, SQLException {

        if (mSingleResult) {
            processSingleRowResultSet(inResultSet);
        } else {
            processMultiRowResultSet(inResultSet);
        }
    }

    /**
     * Process a result set that may contain multiple rows. This accumulates
     * the results into {@link #mResults} by calling {@link #processRow}.
     *
     * @param inResultSet the result set
     *
     * @throws PersistenceManagerException thrown for any underlying errors.
     */
    private void processMultiRowResultSet(ResultSet inResultSet)
        throws PersistenceManagerException, SQLException {

        // Results are appended and never cleared here, so processing a second result set on this
        // instance adds to the earlier results. An empty set leaves the vector unchanged.
        while (inResultSet.next()) {
            mResults.add(processRow(inResultSet));
        }
    }

    /**
     * Process a result set that may contain a single row. If one and
     * only row is found, this will call {@link #processRow} to convert it.
     * If none or more than one row is found, it will throw an exception.
     *
     * @param inResultSet the result set
     *
     * @throws PersistenceManagerException thrown for any underlying errors.
     * @throws NoResultsFoundException if the result set is empty.
     * @throws TooManyResultsFoundException if more than one row was found.
     */
    private void processSingleRowResultSet(ResultSet inResultSet)
        throws PersistenceManagerException, SQLException {

        // An empty set fails before processRow is ever called.
        if (!inResultSet.next()) {
            throw newNoResultsFoundException();
        }
        // The first row is converted and stored before the second-row check, so when the too-many
        // exception is thrown mResults already holds that one result.
        mResults.add(processRow(inResultSet));
        if (inResultSet.next()) {
            throw newTooManyResultsFoundException();
        }
    }

    /**
     * Construct the exception to throw if no results are returned as a single
     * result (called by {@link #processSingleRowResultSet}).  Subclasses might override
     * to actually supply some identifier.
     * @return The exception.
     */
    protected NoResultsFoundException newNoResultsFoundException() {
        return new NoResultsFoundException();
    }

    /**
     * Construct the exception to throw if multiple results are returned as a single
     * result (called by {@link #processSingleRowResultSet}).  Subclasses might override
     * to actually supply some identifier.
     * @return The exception.
     */
    protected TooManyResultsFoundException newTooManyResultsFoundException() {
        return new TooManyResultsFoundException();
    }

    /**
     * Process a row in the result set. This method must be implemented
     * by the subclass to extract the desired data.
     *
     * @param inResultSet the result set
     *
     * @return the final result.
     *
     * @throws PersistenceManagerException thrown for any errors.
     * @throws SQLException thrown for any errors.
     */
    public abstract Object processRow(ResultSet inResultSet)
        throws PersistenceManagerException, SQLException;

    /**
     * @return A vector containing the processed results.
     */
    public Vector getResults()
        throws PersistenceManagerException {

        // Returns the field itself rather than a copy, so caller changes show up in mResults.
        return mResults;
    }

    /**
     * @return An iterator over the vector returned by {@link #getResults},
     * but may be more convenient, especially for iterating over multiple
     * items.
     */
    public final Iterator getResultIterator() {
        // Iterates the same vector that getResults returns.
        return mResults.iterator();
    }

    /**
     * Map all of the results through {@link #mapObject}.
     * @throws PersistenceManagerException
     */
    protected void mapResults()
        throws PersistenceManagerException {

        // Replace each item in the vector with the mapped item.
        int size = mResults.size();
        // set replaces elements in place, so the size read once before the loop stays valid.
        for (int i=0; i<size; i++) {
            mResults.set(i,
                         mapObject(mResults.get(i)));
        }
    }

    /**
     * Map the object. By default, no translation is performed, i.e.,
     * the object is returned as is.
     *
     * @param obj the object to map.
     * @return the mapped object.
     * @throws PersistenceManagerException
     */
    protected Object mapObject(Object obj)
        throws PersistenceManagerException {
        
        // The identity mapping makes mapResults change nothing unless a subclass overrides this.
        return obj;
    }
}
