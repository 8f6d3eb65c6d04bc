package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Orders exist only as the constants below, because the constructor is private. Their names are
 * "name+" and "name-", and each constant supplies the SQL through its own override.
 */
public abstract class HostSearchOrder
        extends ObjectOrder {
    private static final long serialVersionUID = 7917032701697423142L;

    /**
     * Factory for use with ObjectOrderedQuery.
     */
    public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();


    //////////////////////////////////////////////////////////////////////
    // Standard orders
    //////////////////////////////////////////////////////////////////////


    public static final HostSearchOrder
            BY_NAME_ASC = new HostSearchOrder("name+") {
        protected OrderByList getOrderByList(HostSearchSQLOps ops,
                                             QueryContext ctx) {
            return ops.orderByNameAsc(ctx);
        }
    };

    public static final HostSearchOrder
            BY_NAME_DESC = new HostSearchOrder("name-") {
        protected OrderByList getOrderByList(HostSearchSQLOps ops,
                                             QueryContext ctx) {
            return ops.orderByNameDesc(ctx);
        }
    };


    //////////////////////////////////////////////////////////////////////
    // Private stuff
    //////////////////////////////////////////////////////////////////////

    private HostSearchOrder(String name) {
        super(name, FACTORY);
    }


    // abstract method implementation
    protected OrderByList getOrderByList(QueryContext ctx) {
        HostSearchSQLOps table;
        // This finds the HostSearchSQLOps table among the query context's tables. The query must
        // include that table type for the cast to work.
        table = (HostSearchSQLOps) ctx.getTableOfType(HostSearchSQLOps.class);
        // This hands off to the override of the chosen constant.
        return getOrderByList(table, ctx);
    }


    // helper method for building the order phrase from the ops table
    protected abstract OrderByList getOrderByList(HostSearchSQLOps table,
                                                  QueryContext ctx);
}
