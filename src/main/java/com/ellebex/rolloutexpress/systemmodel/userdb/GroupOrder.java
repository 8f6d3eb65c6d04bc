/*
 * Defines the fixed set of sort orders for group queries. Each order is an anonymous subclass
 * declared here, since the constructor is private. When a query asks for its order-by list, the
 * context method finds the group table registered in the query context and passes it to the
 * constant's own override, which picks ascending or descending name order.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Base class for orderings over groups.
 *
 */
public abstract class GroupOrder extends ObjectOrder {


    public static final ObjectOrderFactory FACTORY =
        new ObjectOrderFactory();

    /** Ordering over groups by name (lexicographically, ascending). */
    public static final GroupOrder BY_NAME_ASC =
        new GroupOrder("name+") {
            protected OrderByList getOrderByList(GroupTable o) {
                return o.orderByNameAsc();
            }
        };

    /** Ordering over groups by name (lexicographically, descending). */
    public static final GroupOrder BY_NAME_DESC =
        new GroupOrder("name-") {
            protected OrderByList getOrderByList(GroupTable o) {
                return o.orderByNameDesc();
            }
        };


    private GroupOrder(String name) {
        super(name, FACTORY);
    }

    protected OrderByList getOrderByList(QueryContext qctx) {
        GroupTable  o = (GroupTable) qctx.getTableOfType(GroupTable.class);
        return getOrderByList(o);
    }

    /**
     * Each constant supplies its order-by list from the group table it is given.
     */
    protected abstract OrderByList getOrderByList(GroupTable o);
}
