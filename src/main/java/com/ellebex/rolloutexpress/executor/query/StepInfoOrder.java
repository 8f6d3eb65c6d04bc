package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.StepInfoTable;
import com.ellebex.rolloutexpress.executor.target.TargetSQLOps;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * The different ways to order step info data when selected from
 * the database.
 */
public abstract class StepInfoOrder extends ObjectOrder {

    /**
     * One factory is shared by every StepInfoOrder and passed to each through the constructor.
     */
    static final ObjectOrderFactory FACTORY = new ObjectOrderFactory(1);

    /**
     * The default ordering for step info data when creating
     * the initial report data. Ordered by start date, hostname, step id.
     */
    public static final StepInfoOrder DEFAULT_ORDER =
        new StepInfoOrder("c_startdate+,c_name+") {
            public OrderByList getOrderByList(QueryContext qc) {
                // Uses MultiStepInfoQuery's static tables instead of looking them up in qc. This
                // order therefore fits only queries built on those same table instances.
                final StepInfoTable si = MultiStepInfoQuery.STEP;
                final TargetSQLOps ti = MultiStepInfoQuery.TARGET;

                // Keys in priority order are start date, then initial host name, then step ID. The
                // ID makes the order total when date and host tie.
                OrderByList olist = StepInfoTable.oList();
                olist.add(StepInfoTable.orderByAsc(si.StartDate));
                olist.add(ti.orderByInitialHostNameAsc(qc));
                olist.add(StepInfoTable.orderByAsc(si.ID));
                return olist;
            }
        };

    //=========================================================================
    // Package Constructor
    //=========================================================================

    /**
     * Ensures that all StepInfoOrder subclasses will be defined in this package.
     *
     * @param inName The name of the subclass.
     */
    StepInfoOrder(String inName) {
        // The package-private constructor keeps all subclasses in this package.
        super(inName, FACTORY);
    }

}
