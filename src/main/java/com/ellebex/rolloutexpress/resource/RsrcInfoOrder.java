/*
 * Defines the sort orders for resource queries as named constants, each registered with one shared
 * factory and producing an ORDER BY list for a resource table. The generic table overload casts to
 * ResourceTable and hands off to the per-constant method, so callers must pass a ResourceTable.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

public abstract class RsrcInfoOrder extends ObjectOrder{
    public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();
    public static final RsrcInfoOrder BY_NAME_ASC = new RsrcInfoOrder("name+") {
        protected OrderByList getOrderByList(ResourceTable t) {
            OrderByList result = ResourceTable.dictOrderAsc(t.Name);
            result.add(ResourceTable.dictOrderAsc(t.Type));
            // Reusing BY_VERSION_DESC is fine despite its later declaration, because this runs
            // only when called, after class initialization has finished.
            result.add(BY_VERSION_DESC.getOrderByList(t));
            return result;
        }
    };
    public static final RsrcInfoOrder BY_NAME_DESC = new RsrcInfoOrder("name-") {
        protected OrderByList getOrderByList(ResourceTable t) {
            // Only the name key is reversed; the type and newest-version tie-breakers stay as in
            // BY_NAME_ASC.
            OrderByList result = ResourceTable.dictOrderDesc(t.Name);
            result.add(ResourceTable.dictOrderAsc(t.Type));
            result.add(BY_VERSION_DESC.getOrderByList(t));
            return result;
        }
    };
    public static final RsrcInfoOrder BY_VERSION_ASC = new RsrcInfoOrder("version+") {
        protected OrderByList getOrderByList(ResourceTable t) {
            return ResourceTable.oList(ResourceTable.orderByAsc(t.Version));
        }
    };
    public static final RsrcInfoOrder BY_VERSION_DESC = new RsrcInfoOrder("version-") {
        protected OrderByList getOrderByList(ResourceTable t) {
            return ResourceTable.oList(ResourceTable.orderByDesc(t.Version));
        }
    };

    /**
     * Being private, only the constants declared in this class can create orders.
     */
    private RsrcInfoOrder(String name) { super(name, FACTORY); }

    protected OrderByList getOrderByList(Table table) {
        // Any other table type fails here with a ClassCastException.
        return getOrderByList((ResourceTable)table);
    }

    protected abstract OrderByList getOrderByList(ResourceTable t);
}
