/*
 * Defines the sort orders that queries over component variable settings can use. Each constant is
 * an anonymous subclass that builds its order-by clause from a ComponentVariableSettingsSQLOps
 * table. The shared getOrderByList(QueryContext) finds that table in the query context and hands
 * it to the subclass. Each order is registered with the shared FACTORY under a short name such as
 * "name+" or "comp+".
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

public abstract class ComponentVariableSettingsOrder extends ObjectOrder
{
    private static final long serialVersionUID = -796182462826532409L;

    public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();

    public static final ComponentVariableSettingsOrder BY_NAME_ASC = new ComponentVariableSettingsOrder("name+")
    {
        protected OrderByList getOrderByList(ComponentVariableSettingsSQLOps table, QueryContext ctx)
        {
            return table.orderByNameAsc(ctx);
        }
    };

    public static final ComponentVariableSettingsOrder BY_NAME_DESC = new ComponentVariableSettingsOrder("name-")
    {
        protected OrderByList getOrderByList(ComponentVariableSettingsSQLOps table, QueryContext ctx)
        {
            return table.orderByNameDesc(ctx);
        }
    };

    /**
     * Package-private, unlike the two name orders; it sorts by component id and then by name
     * ascending.
     */
    static final ComponentVariableSettingsOrder BY_COMP_ASC = new ComponentVariableSettingsOrder("comp+")
    {
        protected OrderByList getOrderByList(ComponentVariableSettingsSQLOps table, QueryContext ctx)
        {
            return table.orderByCompAsc(ctx);
        }
    };

    private ComponentVariableSettingsOrder(String name)
    {
        super(name, FACTORY);
    }

    protected OrderByList getOrderByList(QueryContext ctx)
    {
        // The cast assumes the query context holds a table of this type.
        ComponentVariableSettingsSQLOps table = (ComponentVariableSettingsSQLOps)ctx.getTableOfType(ComponentVariableSettingsSQLOps.class);
        return getOrderByList(table, ctx);
    }

    protected abstract OrderByList getOrderByList(ComponentVariableSettingsSQLOps table, QueryContext ctx);
}
