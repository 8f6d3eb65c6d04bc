/*
 * Supplies fixed sort orders for Snapshot queries. When a query is built, getOrderByList(ctx)
 * looks up the SnapshotSQLOps table in the query context and hands it to the constant's own
 * abstract method, which returns the ORDER BY list.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

public abstract class SnapshotOrder
    extends ObjectOrder
{
    private static final long serialVersionUID = -6945896236807384169L;

    /**
     * Every constant passes this one factory to the superclass constructor.
     */
    public static final ObjectOrderFactory FACTORY = 
        new ObjectOrderFactory();

    /**   
     * Orders Snapshots based on the order of install defined for them.
     */
    public static final SnapshotOrder BY_INSTALL_ORDER_ASC = new SnapshotOrder("installOrder+") {
	
	protected OrderByList getOrderByList(SnapshotSQLOps t,
	                                     QueryContext     ctx)
	{
	  return t.orderByInstallOrderAsc(ctx);
	}
    };
    
    /**
     * Private, so the only orders are the constants defined inside this class.
     */
    private SnapshotOrder(String name) {
	super(name, FACTORY);
    }

    protected OrderByList getOrderByList(QueryContext ctx)
    {
      // The query context must already hold a SnapshotSQLOps table for this cast to work.
      SnapshotSQLOps table = (SnapshotSQLOps)
	ctx.getTableOfType(SnapshotSQLOps.class);
	return getOrderByList(table, ctx);
    }
    
    /**
     * Each constant overrides this to build its ordering from the table's SQL operations.
     */
    protected abstract OrderByList getOrderByList(SnapshotSQLOps table,
                                                  QueryContext     ctx);
}
