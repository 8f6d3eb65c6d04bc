package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentServicesInit;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Base class for Query implementations.  This provides convenience methods
 * for people that implement the various Query interfaces.
 *
 */
public class QueryImplBase
{
    protected static final QueryBuilder QB = null;

    /**
     * Result processor for single-column results of type
     * <code>String</code>.
     *
     */
    protected static class StringProcessor
        extends ResultProcessor
    {
        /**
         * Creates a new StringProcessor.
         */
        public StringProcessor(boolean inSingle) {
            super(inSingle);
        }

        /** Constructor only to be used during deserialization. */
        public StringProcessor() {
            // no work needed.
        }

        /**
         * Fired by the query engine after reading a row passed in read.
         */
        public Object processRow(ResultSet inResultSet) throws SQLException {
            // Reads column 1 only. Any further selected columns are ignored.
            return StringColumn.getValue(inResultSet, 1);
        }
    }

    protected static class IntProcessor
        extends ResultProcessor
    {
        /**
         * Creates a new IntProcessor.
         */
        public IntProcessor(boolean inSingle) {
            super(inSingle);
        }

        /** Constructor only to be used during deserialization. */
        public IntProcessor() {
            // no work needed.
        }

        /**
         * Fired by the query engine after reading a row passed in read.
         */
        public Object processRow(ResultSet inResultSet) throws SQLException {
            // Wrapped in a one-element array so the int can be returned as an Object.
            // selectIntResult unwraps it.
            return new int[] {IntColumn.getValue(inResultSet, 1)};
        }
    }

    protected Vector selectResults(Select inQuery, ResultProcessor inProcessor)
        throws RPCException, PersistenceManagerException
    {
        return PersistentServicesInit.executeQuery(inQuery, inProcessor);
    }

    protected Object selectFirst(Select inQuery,
                                 ResultProcessor inProcessor)
        throws RPCException, PersistenceManagerException
    {
        Vector sel = selectResults(inQuery, inProcessor);
        // Returns only the first row. An empty result makes get(0) throw
        // ArrayIndexOutOfBoundsException.
        return sel.get(0);
    }

    protected Object[] selectArray(Select inQuery, 
                                   ResultProcessor inProcessor,
                                   Class inType)
        throws RPCException, PersistenceManagerException
    {
        Vector sel = selectResults(inQuery, inProcessor);
        return toArray(sel, inType);
    }

    private Object[] toArray(Vector inVec, Class inType) {
        // The array has runtime type inType and exact size, so callers can cast it, for example to
        // String[]. A row not assignable to inType throws ArrayStoreException.
        return inVec.toArray((Object[])Array.newInstance(inType,
                                                         inVec.size()));
    }


    protected int selectIntResult(Select inQuery)
        throws RPCException, PersistenceManagerException
    {
        // The int arrives as int[1], and element 0 is the value.
        int[] result = (int[])selectFirst(inQuery, new IntProcessor(true));
        return result[0];
    }

    protected boolean selectBooleanResult(Select inQuery) 
        throws RPCException, PersistenceManagerException
    {
        // Same one-element wrapping as selectIntResult, for a boolean.
        boolean[] result = (boolean[])selectFirst(inQuery, new BooleanProcessor(true));
        return result[0];
    }

    protected boolean selectExists(Select inQuery)
        throws RPCException, PersistenceManagerException
    {
        // The query is wrapped with selectExists, and the boolean is read from the first row of
        // that.
        return selectBooleanResult(QueryBuilder.selectExists(inQuery));
    }

    protected String[] selectStringArrayResult(Select inQuery) 
        throws RPCException, PersistenceManagerException
    {
        return (String[])selectArray(inQuery,
                                      new StringProcessor(),
                                      String.class);
    }

    protected Object[] selectByIDs(Table inTable,
                                   ObjectID[] inObjectIDs,
                                   BeanProcessor inProcessor,
                                   Class inType) 
        throws RPCException, PersistenceManagerException
    {
        // Rows are converted to an array of inType in the order fetchByIDs returns them.
        Vector sel = PersistentServicesInit.fetchByIDs(inTable,
                                                 inObjectIDs,
                                                 inProcessor);
        return toArray(sel, inType);
    }

    /**
     * Accepts a {@link RPCTransaction} object and makes it transact.
     *
     * @param inTransaction the created transaction which is ready to 
     *     transact.
     *
     * @returns the PersistContext with transaction results.
     */
    protected static PersistContext transactRPC(RPCTransaction inTransaction)
        throws RPCException, PersistenceManagerException
    {
        return PersistentServicesInit.transact(inTransaction);
    }
}
