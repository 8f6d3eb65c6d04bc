package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * <code>SystemServiceRefOrder</code> is an <code>ObjectOrder</code> 
 * implementation specific to SystemServiceRefs. <code>SystemServiceRef</code>s are 
 * ordered according to their name property.
 *
 */
public abstract class SystemServiceRefOrder extends ObjectOrder
{
    private static final long serialVersionUID = -8496576005057557982L;

    /**
     * Shared by both orders below, which register with it under the names "name+" and "name-".
     */
    public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();
    
    public static final SystemServiceRefOrder BY_NAME_ASC 
        = new SystemServiceRefOrder("name+")
            {
                protected OrderByList getOrderByList(SystemServiceRefSQLOps t, QueryContext ctx)
                {
                    return t.orderByNameAsc(ctx);
                }
            };
    
    public static final SystemServiceRefOrder BY_NAME_DESC 
        = new SystemServiceRefOrder("name-")
            {
                protected OrderByList getOrderByList(SystemServiceRefSQLOps t, QueryContext ctx)
                {
                    return t.orderByNameDesc(ctx);
                }
            };
        
    /**
     * The constructor is private, so BY_NAME_ASC and BY_NAME_DESC are the only orders.
     */
    private SystemServiceRefOrder(String name)
    {
        super(name, FACTORY);
    }
    
    /**
     * Returns this order as an SQL order-by list.
     * @param ctx The context of the query.
     */
    protected OrderByList getOrderByList(QueryContext ctx)
    {
        SystemServiceRefSQLOps t;
        // Finds the SystemServiceRefSQLOps table in the query context.
        t = (SystemServiceRefSQLOps)ctx.getTableOfType(SystemServiceRefSQLOps.class);
        return getOrderByList(t, ctx);
    }
    
    /**
     * Returns this order as an SQL order-by list.
     * @param t    The table/SQL expression to use.
     * @param ctx The context of the query.
     * 
     */
    protected abstract OrderByList getOrderByList(SystemServiceRefSQLOps t, 
        QueryContext ctx);

}
