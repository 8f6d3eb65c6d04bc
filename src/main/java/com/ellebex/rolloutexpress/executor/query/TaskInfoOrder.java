package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.TaskInfoTable;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * The different ways to order task info data when selected from
 * the database.
 */
public abstract class TaskInfoOrder extends ObjectOrder {

    /**
     * One factory is shared by every TaskInfoOrder.
     */
    public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory(1);

    /**
     * Order by asc start time.
     */
    public static final TaskInfoOrder BY_START_ASC =
        new TaskInfoOrder("c_taskstart+") {
            public OrderByList getOrderByList(QueryContext qc) {
                // Uses MultiTaskInfoQuery's static table, so this order fits only queries built on
                // that instance.
                final TaskInfoTable ti = MultiTaskInfoQuery.TABLE;

                // Start time is the only key. Rows with equal start times have no further order.
                return TaskInfoTable.oList(TaskInfoTable.orderByAsc(
                                               ti.TaskStart));
            }
        };
    //=========================================================================
    // Package Constructor
    //=========================================================================

    /**
     * Ensures that all TaskInfoOrder subclasses will be defined in this package.
     *
     * @param inName The name of the subclass.
     */
    TaskInfoOrder(String inName) {
        super(inName, FACTORY);
    }

}
