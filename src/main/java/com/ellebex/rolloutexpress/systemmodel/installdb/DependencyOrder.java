/*
 * Sort orders for dependency queries. Each constant is an anonymous subclass whose getOrderByList
 * receives the DependencySQLOps table found in the query context and asks it for an ORDER BY list.
 * BY_NAME_ASC, named "name+", sorts by the Name column ascending.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

public abstract class DependencyOrder
    extends ObjectOrder
{
    private static final long serialVersionUID = 2376988956918319593L;

    public static final ObjectOrderFactory FACTORY =
        new ObjectOrderFactory();

    /**
     * Orders Dependencies by name.
     */
    public static final DependencyOrder BY_NAME_ASC = new DependencyOrder("name+") {
        protected OrderByList getOrderByList(DependencySQLOps t, QueryContext ctx) {
            return t.orderByNameAsc(ctx);
        }
    };

    /**
     * Private, so the constants declared here are the only orders; each passes its name and the
     * shared FACTORY up to ObjectOrder.
     */
    private DependencyOrder(String name) {
        super(name, FACTORY);
    }

    protected OrderByList getOrderByList(QueryContext ctx)
    {
        // The cast relies on the context holding a table of type DependencySQLOps.
        DependencySQLOps table = (DependencySQLOps)
            ctx.getTableOfType(DependencySQLOps.class);
        return getOrderByList(table, ctx);
    }

    protected abstract OrderByList getOrderByList(DependencySQLOps table,
                                                  QueryContext     ctx);
}
