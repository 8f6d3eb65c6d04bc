package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutputTable;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * The single exec native output record query
 *
 */
public class SingleExecNativeOutputQuery extends SingleObjectQueryImpl {

    /**
     * One static table with alias "eno" is shared; the condition in byStepID refers to this same
     * instance's StepID column.
     */
    private static final ExecNativeOutputTable TABLE =
        new ExecNativeOutputTable("eno");

    /**
     * Creates a single exec native output query based
     * on the step ID.
     */
    public static SingleExecNativeOutputQuery byStepID(StepID inStepID) {

        // This factory is the only way to build the query because the constructor is private;
        // records are found by step ID.
        return new SingleExecNativeOutputQuery(
            ExecNativeOutputTable.equals(TABLE.StepID, inStepID));
    }

    /**
     * Constructor which builds a query from a where clause.
     */
    private SingleExecNativeOutputQuery(ConditionalExpression whereCondition) {
        super(TABLE, whereCondition);
    }


    /**
     * Do the query.  Executes on the server and retrieves the output record.
     */
    public ExecNativeOutput select()
        throws RPCException, PersistenceManagerException
    {
        // The cast assumes the bean returned for TABLE is an ExecNativeOutput.
        return (ExecNativeOutput)selectBean();
    }
}
