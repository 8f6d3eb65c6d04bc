package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskInfoTable;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * The single TaskInfo query
 *
 */
public class SingleTaskInfoQuery extends SingleObjectQueryImpl {

    /**
     * One static table with alias "TaskInfoT" is shared by every query of this class.
     */
    private static final TaskInfoTable TABLE =
        new TaskInfoTable("TaskInfoT");

    /**
     * Constructor which creates a single TaskInfo query based on ID.
     */
    public SingleTaskInfoQuery(TaskID ID) {

        // Looks up a single row by its TaskID.
        super(TABLE, ID);
    }

    /**
     * Constructor which builds a query from a where clause.
     */
    private SingleTaskInfoQuery(ConditionalExpression exp) {
        super(TABLE, exp);
    }


    /**
     * Do the query.  Executes on the server and retrieves the task info.
     */
    public TaskInfo select()
        throws RPCException, PersistenceManagerException
    {
        // only select the object info
        return (TaskInfo)selectBean();
    }
}
