package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Defines the possible orderings that all applications can use.
 * Orderings are provided for ascending and descending AppInstance
 * ordering by type, and ascending ordering by host id.
 *
 *
 */
public abstract class AppInstanceOrder extends ObjectOrder
{

    // ==========================================================================
    // static
    // ==========================================================================
    /**
     * Factory itself.
     */
    public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();

    // ------------------
    // natural orderings
    // ------------------

    /**
     * App Instances in ascending order by type.
     */
    public static final AppInstanceOrder BY_TYPE_ASC = 
        new AppInstanceOrder("type+"){
        // Names end in + for ascending and - for descending.
        protected OrderByList getOrderByList(AppInstanceSQLOps table,
                                             QueryContext ctx)
        {
            return table.orderByTypeAsc(ctx);
        }
    };

    /**
     * App Instances in descending order by type.
     */
    public static final AppInstanceOrder BY_TYPE_DESC = 
        new AppInstanceOrder("type-"){
        protected OrderByList getOrderByList(AppInstanceSQLOps table,
                                             QueryContext ctx)
        {
            return table.orderByTypeDesc(ctx);
        }
    };

    /**
     * App Instances in ascending order by host id.
     */
    public static final AppInstanceOrder BY_HOST_ID_ASC = 
        new AppInstanceOrder("hostID+"){
        protected OrderByList getOrderByList(AppInstanceSQLOps table,
                                             QueryContext ctx)
        {
            return table.orderByHostIDAsc(ctx);
        }
    };

    // ==========================================================================
    // constructors
    // ==========================================================================
    /**
     * Private constructor so only this class can create instances.
     */
    private AppInstanceOrder(String name){
        // FACTORY is declared above the constants, so it is already set when they are built.
        // Moving it below them would pass null here. Because this constructor is private, only
        // code in this class can add orderings.
        super(name, FACTORY);
    }

    // ==========================================================================
    // public / abstract methods
    // ==========================================================================
    /**
     * Retrieves the OrderByList by taking the table from the context and
     * passing it into the appropriate method of <code>AppInstanceSQLOps</code>.
     */
    protected OrderByList getOrderByList(QueryContext ctx)
    {
        // Assumes the context supplies an AppInstanceSQLOps table; the cast fails otherwise.
        AppInstanceSQLOps table = (AppInstanceSQLOps)ctx.getTableOfType(AppInstanceSQLOps.class);
        return getOrderByList(table, ctx);
    }

    /**
     * Retrieve the OrderByList but with the table built for you.
     */
    protected abstract OrderByList getOrderByList(AppInstanceSQLOps table,
                                         QueryContext ctx);

}
