/*
 * Defines named ascending orderings for subplan info rows. Each is an anonymous subclass that
 * turns a query context into an order-by list on one SubplanInfoTable column. All of them are
 * built with the shared FACTORY.
 */
package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.SubplanInfoTable;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * The different ways to order component related subplan information data
 * when selected from the database.
 */
public abstract class SubplanInfoOrder extends ObjectOrder {

    public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory(1);

    /**
     * Order by the subplan name.
     */
    public static final SubplanInfoOrder BY_NAME_ASC =
        new SubplanInfoOrder("c_subplanname+") {
            public OrderByList getOrderByList(QueryContext qc) {
                // Takes the subplan table from the query context instead of a fixed static table,
                // so the column matches whichever SubplanInfoTable instance the running query
                // uses.
                SubplanInfoTable si = (SubplanInfoTable)
                    qc.getTableOfType(SubplanInfoTable.class);
                return SubplanInfoTable.oList(
                           SubplanInfoTable.orderByAsc(si.SubplanName));
            }
        };

    /**
     * Order by the subplan execute order.
     */
    public static final SubplanInfoOrder BY_SUBPLAN_INDEX_ASC =
        new SubplanInfoOrder("c_subplan_index+") {
            public OrderByList getOrderByList(QueryContext qc) {
                SubplanInfoTable si = (SubplanInfoTable)
                    qc.getTableOfType(SubplanInfoTable.class);
                return SubplanInfoTable.oList(
                           SubplanInfoTable.orderByAsc(si.SubplanIndex));
            }
        };

    /**
     * Package-private, so every subclass, including the anonymous orderings above, lives in this
     * package and passes its name with the shared FACTORY.
     */
    SubplanInfoOrder(String name) {
        super(name, FACTORY);
    }
}
