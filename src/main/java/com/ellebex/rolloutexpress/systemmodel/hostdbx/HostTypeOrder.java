/*
 * Named sort orders for host type queries. Each constant carries a key string ("name+" or "name-")
 * and builds its ORDER BY through the HostTypeSQLOps table already present in the query context,
 * so the order refers to that table's alias.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

public abstract class HostTypeOrder extends ObjectOrder {
    private static final long serialVersionUID = 4934416651114924911L;

    public static final ObjectOrderFactory FACTORY =
            new ObjectOrderFactory();

    /**
     * Ascending by name; orderByNameAsc puts the Default host type ahead of all others.
     */
    public static final HostTypeOrder BY_NAME_ASC = new HostTypeOrder("name+") {
            @Override
            protected OrderByList getOrderByList(HostTypeSQLOps table, QueryContext ctx)
                throws RPCException, PersistenceManagerException {
                return table.orderByNameAsc(ctx);
            }
    };

    /**
     * Descending by name; the Default host type still comes first, because only the name part is
     * reversed.
     */
    public static final HostTypeOrder BY_NAME_DESC = new HostTypeOrder("name-") {
            @Override
            protected OrderByList getOrderByList(HostTypeSQLOps table, QueryContext ctx)
                throws RPCException, PersistenceManagerException {
                return table.orderByNameDesc(ctx);
            }
    };

    
    
    /**
     * Private, so the two constants above are the only instances; each passes its key and the
     * shared FACTORY to ObjectOrder.
     */
    private HostTypeOrder(String value) {
        super(value, FACTORY);
    }

    /**
     * Gets this object order as an OrderByList to eventually be used
     * in a query.
     */
    protected OrderByList getOrderByList(QueryContext ctx)
        throws RPCException, PersistenceManagerException {
        // Uses the HostTypeSQLOps instance already in the query, so the order-by refers to that
        // table's alias.
        HostTypeSQLOps table = (HostTypeSQLOps)ctx.getTableOfType(
            HostTypeSQLOps.class);
        return getOrderByList(table, ctx);
    }

    /**
     * Each constant implements this hook with the table alias that getOrderByList found.
     */
    protected abstract OrderByList getOrderByList(HostTypeSQLOps table, QueryContext ctx)
        throws RPCException, PersistenceManagerException;

}
