package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.SubplanInfo;
import com.ellebex.rolloutexpress.executor.SubplanInfoID;
import com.ellebex.rolloutexpress.executor.SubplanInfoProcessor;
import com.ellebex.rolloutexpress.executor.SubplanInfoTable;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * The single SubplanInfo query
 */
public class SingleSubplanInfoQuery extends SingleObjectQueryImpl {

    /**
     * One static table with alias "siT" is shared; the processor in select is built on this same
     * instance.
     */
    private static final SubplanInfoTable TABLE =
        new SubplanInfoTable("siT");

    /**
     * Constructor which creates a single SubplanInfo query based on ID.
     *
     * @param ID SubplanInfo ID object.
     */
    public SingleSubplanInfoQuery(SubplanInfoID ID) {
        super(TABLE, ID);
    }

    /**
     * Constructor which builds a query from a where clause.
     *
     * @param exp The conditional expression used to query against the
     *            SubplanInfo table.
     */
    private SingleSubplanInfoQuery(ConditionalExpression exp) {
        super(TABLE, exp);
    }

    /**
     * Do the query.  Executes on the server and retrieves the subplan info.
     *
     * @throws RPCException on any RPC error.
     * @throws PersistenceManagerException on any persistence error.
     *
     * @return The SubplanInfo object with all requested attribues.
     */
    public SubplanInfo select()
        throws RPCException, PersistenceManagerException
    {
        // Selects through a SubplanInfoProcessor instead of selectBean. The processor gets the
        // same TABLE the query was built on, so rows are read from that table's columns.
        SubplanInfoProcessor processor = new SubplanInfoProcessor(TABLE, true);
        // The cast assumes the processor yields a SubplanInfo.
        return (SubplanInfo)select(processor);
    }

}
