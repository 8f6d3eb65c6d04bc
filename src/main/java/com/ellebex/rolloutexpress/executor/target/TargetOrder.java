package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Used to set ORDER BY clauses when selecting Target objects.
 *
 */
public abstract class TargetOrder extends ObjectOrder {
    private static final long serialVersionUID = 3755224422128381462L;

    /**
     * Static factory with which the target orders are registered.
     */
    public static final ObjectOrderFactory FACTORY =
        new ObjectOrderFactory();


    //*************************************************************************
    // Define Order types
    //*************************************************************************


    /**
     * Orders by the initial host name of the target.  Unconditionally joins to
     * the HostImpl table in order to retrieve the host names.
     */
    public static final TargetOrder BY_INITIAL_HOST_NAME_ASC = new TargetOrder("logicalHostName+") {
        // The key registers this order with FACTORY. The order itself adds a join to the host
        // table each time it is applied.
        protected OrderByList getOrderByList(TargetSQLOps t, QueryContext ctx) {
            return t.orderByInitialHostNameAsc(ctx);
        }
    };

    //*************************************************************************
    // Constructor
    //*************************************************************************

    /**
     * Construct a target host order with the specified key.
     */
    private TargetOrder(String inKey) {
        // Private, so orders can only be the anonymous subclasses declared in this class, each
        // registered with FACTORY.
        super(inKey, FACTORY);
    }


    //*************************************************************************
    // Class-level non-static query context access
    //*************************************************************************


    /**
     * Get the OrderByList to be used in a query.  Accesses the query context
     * to retrieve subclass of Table which is to be outfitted with sorting
     * capabilities, and then invoke implementation in subclass.
     */
    protected OrderByList getOrderByList(QueryContext ctx) {
        // The query must contain a TargetSQLOps table; the context finds it by type. A plain
        // TargetImplTable lacks the ordering helpers.
        TargetSQLOps table = (TargetSQLOps)ctx.getTableOfType(TargetSQLOps.class);
        return getOrderByList(table, ctx);
    }


    /**
     * Abstract factory method which is implemented by subclasses to create
     * order by lists.
     */
    protected abstract OrderByList getOrderByList(TargetSQLOps BuilderTargetSQLOps, QueryContext ctx);

}
