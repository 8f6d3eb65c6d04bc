package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.task.ExecNativeOutputTable;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Order class for exec native output queries.
 */

public abstract class ExecNativeOutputOrder extends ObjectOrder {

    // The factory, used to register the order.
    public static final ObjectOrderFactory FACTORY =
    new ObjectOrderFactory(1);

    //
    // PUBLIC VARIABLES
    //

    // The default order.
    public static final ExecNativeOutputOrder DEFAULT_ORDER = 
    new ExecNativeOutputOrder("c_task_id+, c_target_id+, c_step_id+") {
            public OrderByList getOrderByList(QueryContext context) {
                // The cast requires the query's first table to be an ExecNativeOutputTable; any
                // other query gets a ClassCastException.
                ExecNativeOutputTable t = 
                (ExecNativeOutputTable) context.getFirstTable();
                // Sorts by task, then target, then step, all ascending, matching the name given to
                // this order.
                OrderByList result = t.oList(t.orderByAsc(t.TaskID));
                result.add(t.orderByAsc(t.TargetID));
                result.add(t.orderByAsc(t.StepID));
                return result;
            }
        };
    

    //
    // CONSTRUCTORS
    //
    
    /**
     * Ensures that this class cannot be constructed except
     * internally, in the static variables section.
     */
    ExecNativeOutputOrder(String inName) {
        // Registers this order under inName with FACTORY, so each name must be unique within it.
        super(inName, FACTORY);
    }
}
