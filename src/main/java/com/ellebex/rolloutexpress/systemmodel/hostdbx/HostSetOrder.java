package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Describes an ordering for a list of HostSet object ID's.
 *
 */
public abstract class HostSetOrder extends ObjectOrder {
    private static final long serialVersionUID = -3747981370004250810L;

    /**
     * One factory is shared by every HostSetOrder and handed to the superclass with each order's
     * name.
     */
    public static final ObjectOrderFactory FACTORY =
            new ObjectOrderFactory();

    /**
     * Orders by host set name in ascending order.
     */
    public static final HostSetOrder BY_NAME_ASC =
            new HostSetOrder("name+") {
                // "name+" and "name-" are the names the two orders are registered under.
                protected OrderByList getOrderByList(
                        HostSetSQLOps t, QueryContext ctx) {
                    return t.orderByNameAsc(ctx);
                }
            };

    /**
     * Orders by host set name in descending order.
     */
    public static final HostSetOrder BY_NAME_DESC =
            new HostSetOrder("name-") {
                protected OrderByList getOrderByList(
                        HostSetSQLOps t, QueryContext ctx) {
                    return t.orderByNameDesc(ctx);
                }
            };

    /**
     * The constructor is private, so the two constants above are the only orders.
     */
    private HostSetOrder(String name) {
        super(name, FACTORY);
    }

    /**
     * Returns the order by list for the HostSetSQLOps
     * table.
     *
     * @param ctx  the current query context.
     */
    protected OrderByList getOrderByList(QueryContext ctx) {
        // The query context must already hold a HostSetSQLOps table.
        HostSetSQLOps table =
                (HostSetSQLOps) ctx.getTableOfType(
                HostSetSQLOps.class);
        // Each constant supplies its own order by list for the table found in the context.
        return getOrderByList(table, ctx);
    }

    /**
     * Returns the order by list for the HostSetSQLOps
     * table.
     *
     * @param ops  the SQL operations table.
     * @param ctx  the current query context.
     */
    protected abstract OrderByList getOrderByList(
            HostSetSQLOps ops, QueryContext ctx);

}
