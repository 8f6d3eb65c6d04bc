/*
 * Defines the named sort orders that plugin queries can use, each an anonymous subclass created
 * once as a constant and keyed by a short string such as "name+". When a query asks an order for
 * its ORDER BY list, the one-argument getOrderByList finds the PluginSQLOps table in the query
 * context and passes it to the constant's hook, which asks that table for the matching order list.
 * The private constructor keeps the set of orders to the constants defined here.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

public abstract class PluginOrder extends ObjectOrder { 
    private static final long serialVersionUID = 4696823824809482193L;

    //
    //  ObjectOrderFactory singleton
    //
    public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();

    //
    //  Defined ObjectOrder :   name+
    //
    public static final PluginOrder BY_NAME_ASC = new PluginOrder("name+") {
        protected OrderByList getOrderByList(PluginSQLOps table,
                                             QueryContext ctx) {
            // Sorts on the Name column only.
            return table.orderByNameAsc(ctx);
        }
    };

    //
    //  Defined ObjectOrder :   menuorder+
    //
    public static final PluginOrder BY_MENU_ORDER_ASC
        = new PluginOrder("menuorder+") {
        protected OrderByList getOrderByList(PluginSQLOps table,
                                             QueryContext ctx) {
            // The table method sorts on MenuOrder and then on Name, so plugins with equal menu
            // order still come back in a stable order.
            return table.orderByMenuOrderAsc(ctx);
        }
    };


    private PluginOrder(String string) {
        // FACTORY is declared above both constants, so it is already set when they are built;
        // moving it below them would pass null here.
        super(string, FACTORY);
    }


    //
    //  Method to infer the correct table based on the class.
    //
    protected OrderByList getOrderByList(QueryContext ctx) {
        // The cast throws ClassCastException if the context returns a table of another class.
        PluginSQLOps table = (PluginSQLOps)
            ctx.getTableOfType(PluginSQLOps.class);
        return this.getOrderByList(table, ctx);
    }

    protected abstract OrderByList getOrderByList(PluginSQLOps table,
                                                  QueryContext ctx);
}
