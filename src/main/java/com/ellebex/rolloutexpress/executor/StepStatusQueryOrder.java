package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.executor.target.TargetSQLOps;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Ordering for queries on StepInfo containers (MultiStepStatusQueries)
 *
 * @see BaseStepStatusQuery
 */
public abstract class StepStatusQueryOrder
    extends ObjectOrder

{
    //////////////////////////////
    // Public Static Members and Constants
    //////////////////////////////

    /**
     * like a LinkOrderFactory except it doesn't really link anything
     */
    public static final ObjectOrderFactory FACTORY =
        new ObjectOrderFactory( 3 );

    /**
     * Useful for a plan, subplan, or target bean because it sorts in the
     * same order as the steps live in the plan
     */
        
    public static final StepStatusQueryOrder BY_STEPMAP_ASC =
        new StepStatusQueryOrder( "stepmap+,hoststepmap+" )
        {
            // Sorts by nesting level, then mappable rows before non-mappable ones, then step map,
            // with host step map breaking ties.
            public OrderByList getOrderByList( QueryContext qc )
            {

                StepInfoTable sit = MultiStepStatusQuery.stepInfo;
                return StepInfoTable
                    .oList( StepInfoTable.oList(StepInfoTable.orderByAsc(sit.NestingLevel),
                                                // Mappable : true desc sorts before false
                                                StepInfoTable.orderByDesc(sit.Mappable),
                                                StepInfoTable.orderByAsc(sit.StepMap)),
                            StepInfoTable.orderByAsc(sit.HostStepMap));
            }

        };
    
    /**
     * Orders by step map only, ascending.
     */
    public static final StepStatusQueryOrder BY_STEPMAP_ONLY_ASC =
        new StepStatusQueryOrder( "stepmap+" )
        {
            public OrderByList getOrderByList( QueryContext qc )
            {
                StepInfoTable sit = MultiStepStatusQuery.stepInfo;
                // Rows with the same step map come back in no guaranteed order.
                return StepInfoTable.oList( StepInfoTable.orderByAsc(sit.StepMap) );
            }
        };
    
    public static final StepStatusQueryOrder BY_TARGETID_ASC =
        new StepStatusQueryOrder( "targetid+" )
        {
            public OrderByList getOrderByList( QueryContext qc )
            {

                StepInfoTable sit = MultiStepStatusQuery.stepInfo;
                return StepInfoTable.oList(StepInfoTable.orderByAsc(sit.TargetID));
            }

        };
    
    /**
     * Orders by objectid of StepInfo
     */
    public static final StepStatusQueryOrder BY_STEPID_ASC =
        new StepStatusQueryOrder( "objectid+" )
        {
            public OrderByList getOrderByList( QueryContext qc )
            {
                StepInfoTable sit = MultiStepStatusQuery.stepInfo;
                return StepInfoTable.oList( StepInfoTable.orderByAsc(sit.ID) );
            }
        };
    
    public static final StepStatusQueryOrder BY_HOSTNAME_ASC =
        new StepStatusQueryOrder( "c_hostname+" )
        {
            public OrderByList getOrderByList( QueryContext qc )
            {
                TargetSQLOps ti = MultiStepStatusQuery.TARGET;
                // The ordering comes from the target side of the query rather than from step info
                // columns, so the query context is passed through.
                return ti.orderByInitialHostNameAsc( qc );
            }
        };

    ////////////////////////////////////////////////////////////
    // local  methods and members
    ////////////////////////////////////////////////////////////

    StepStatusQueryOrder( String name )
    {
        // Package-private, so new orderings can only be defined in this package, and each one is
        // created with FACTORY.
        super( name, FACTORY );
    }
}
