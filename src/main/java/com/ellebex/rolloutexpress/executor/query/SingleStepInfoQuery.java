package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.StepInfoTable;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;

/**
 * The step info query. A wrapper for an object-based select on StepInfo
 * table.
 *
 */
public class SingleStepInfoQuery extends SingleObjectQueryImpl {

    /**
     * One static table with alias "si" is shared by every query of this class.
     */
    private static final StepInfoTable TABLE =
        new StepInfoTable("si");

    /**
     * Creates a single step info query based on ID.
     */
    public static SingleStepInfoQuery byID(StepID inID) {
        // The constructor is private, so this factory is the only way to create the query.
        return new SingleStepInfoQuery(inID);
    }

    /**
     * Constructor which creates a single step info query based on ID.
     */
    private SingleStepInfoQuery(StepID inID) {
        super(TABLE, inID);
    }

    /**
     * Do the query.  Executes on the server and retrieves the step info.
     */
    public StepInfo select()
        throws RPCException, PersistenceManagerException
    {
        // The cast assumes the bean returned for TABLE is a StepInfo.
        return (StepInfo)selectBean();
    }
}
