package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * This abstract class is a sort that represents an order to be imposed on
 * a result set of hosts.  Hosts can be sorted by name, the application
 * type of the host, or by the host's type.  These sort options are
 * represented by the static instances in this class.
 *
 */
public abstract class HostOrder extends ObjectOrder {

    /**
     * Every order constant below passes this one shared factory to ObjectOrder, together with its
     * order name.
     */
    public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();

    /**
     * Sort results by host name in ascending order.
     */
    public static final HostOrder BY_NAME_ASC =
        new HostOrder("name+") {
            // Name-only order, with no secondary sort key.
            protected OrderByList getOrderByList(HostSQLOps table, QueryContext context) {
                return table.orderByNameAsc(context);
            }
        };

    /**
     * Sort results by host name in descending order.
     */
    public static final HostOrder BY_NAME_DESC =
        new HostOrder("name-") {
            protected OrderByList getOrderByList(HostSQLOps table, QueryContext context) {
                return table.orderByNameDesc(context);
            }
        };

    /**
     * Sort results by application type, then by host name in ascending order.
     */
    public static final HostOrder BY_APP_TYPE_ASC =
        new HostOrder("appType+") {
            protected OrderByList getOrderByList(HostSQLOps table, QueryContext context) {
                return table.orderByAppTypeAsc(context);
            }
        };

    /**
     * Sort results by application type in descending order, then by host
     * name in ascending order.
     */
    public static final HostOrder BY_APP_TYPE_DESC =
        new HostOrder("appType-") {
            protected OrderByList getOrderByList(HostSQLOps table, QueryContext context) {
                return table.orderByAppTypeDesc(context);
            }
        };

    /**
     * Sort results by the host's type name in ascending order, then by
     * application type and host name in ascending order.
     */
    public static final HostOrder BY_HOSTTYPE_NAME_ASC =
        new HostOrder("hostTypeName+") {
            protected OrderByList getOrderByList(HostSQLOps table, QueryContext context) {
                // Unlike the other orders, this one also joins the host type table into the query
                // context, so it changes the query's tables and WHERE clause, not only its ORDER
                // BY.
                return table.orderByHostTypeNameAsc(context);
            }
        };

    /**
     * Sort results by the host's type name in descending order, then by
     * application type and host name in ascending order.
     */
    public static final HostOrder BY_HOSTTYPE_NAME_DESC =
        new HostOrder("hostTypeName-") {
            protected OrderByList getOrderByList(HostSQLOps table, QueryContext context) {
                return table.orderByHostTypeNameDesc(context);
            }
        };

    /**
     * Create a new <code>HostOrder</code> with the given order
     * name.
     *
     * @param orderName the name of the sort order.
     */
    private HostOrder(String orderName) {
        // The constructor is private, so the six constants above are the only HostOrder instances.
        // Order names end in "+" for ascending and "-" for descending.
        super(orderName, FACTORY);
    }

    /**
     * Get the orderByList for this sort order, using the host table
     * registered in the query context.
     *
     * @param context the query context in progress.
     *
     * @return an order by list to sort query results.
     */
    protected OrderByList getOrderByList(QueryContext context) {
        // The sort columns come from the HostSQLOps table the context holds for this query, so the
        // ordering applies to the same host rows being selected.
        HostSQLOps table = (HostSQLOps) context.getTableOfType(HostSQLOps.class);
        return getOrderByList(table, context);
    }

    /**
     * Get the orderByList for this sort order.
     *
     * @param table host table, which is the ordering table.
     * @param context the query context in progress.
     *
     * @return an order by list to sort query results.
     */
    protected abstract OrderByList getOrderByList(HostSQLOps table, QueryContext context);
}
