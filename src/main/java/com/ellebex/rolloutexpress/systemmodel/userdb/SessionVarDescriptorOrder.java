/*
 * Enumerates the sort orders for session var descriptor queries as fixed constants, each an
 * anonymous subclass passing a short name and the shared FACTORY to ObjectOrder.
 * getOrderByList(QueryContext) finds the SessionVarDescriptorSQLOps table in the context and hands
 * it to the constant's typed overload, which asks that table for its order-by list.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Abstract ObjectOrder of SessionVarDescriptors
 */
public abstract class SessionVarDescriptorOrder extends ObjectOrder {
    private static final long serialVersionUID = 1182082854868556143L;

    /**
     * Factory to obtain the session var descriptor orders
     */
    public static final ObjectOrderFactory FACTORY 
            = new ObjectOrderFactory();

    /**
     * FACTORY must stay declared above these constants: static fields initialize in text order, so
     * moving it below would pass null to the constructor.
     */
    public static final SessionVarDescriptorOrder BY_NAME_ASC
            = new SessionVarDescriptorOrder("name+") {
            protected OrderByList getOrderByList(SessionVarDescriptorSQLOps t) {
                return t.orderByNameAsc();
            }
        };

    /**
     * Same as above but descending, via dictOrderDesc on Name.
     */
    public static final SessionVarDescriptorOrder BY_NAME_DESC
            = new SessionVarDescriptorOrder("name-") {
            protected OrderByList getOrderByList(SessionVarDescriptorSQLOps t) {
                return t.orderByNameDesc();
            }
        };

    /** instances of this class must be enumerated above */
    private SessionVarDescriptorOrder(String name) {
        // Private, so the constants above are the only orders that can exist.
        super(name, FACTORY);
    }

    /**
     * Each constant supplies its ordering from the typed table found by the method below.
     */
    protected abstract OrderByList getOrderByList(SessionVarDescriptorSQLOps t);

    protected OrderByList getOrderByList(QueryContext ctx) {
        // Finds the SessionVarDescriptorSQLOps table in the query context.
        return getOrderByList((SessionVarDescriptorSQLOps)
                ctx.getTableOfType(SessionVarDescriptorSQLOps.class));
    }
}
