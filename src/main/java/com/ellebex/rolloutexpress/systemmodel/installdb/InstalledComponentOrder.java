/*
 * Defines the sort orders for installed-component queries as named constants, each tagged with the
 * shared FACTORY. Each constant builds its ORDER BY list on the InstallDate column of
 * MultiInstalledComponentQuery's outer table alias and does not use the QueryContext it is passed.
 * "date+" sorts ascending and "date-" descending.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

public abstract class InstalledComponentOrder extends ObjectOrder
{
    public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory(1);
    
    /**
     * Package-private, so only classes in this package can define new orders; each one carries a
     * short name and the shared FACTORY.
     */
    InstalledComponentOrder(String name)
    {
        super(name,FACTORY);
    }

    /**
     * Ascending by install date.
     */
    public static final InstalledComponentOrder BY_DATE_ASC = new InstalledComponentOrder("date+")
    {
        public OrderByList getOrderByList(QueryContext context)
        {
            // Sorts by the column of the outer alias that MultiInstalledComponentQuery exposes,
            // rather than by a newly aliased table.
            PersistentInstalledComponentTable ot = MultiInstalledComponentQuery.outterInstCompTable;
            return PersistentInstalledComponentTable.oList(PersistentInstalledComponentTable.orderByAsc(ot.InstallDate));
        }
    };

    /**
     * Descending by install date.
     */
    public static final InstalledComponentOrder BY_DATE_DESC = new InstalledComponentOrder("date-")
    {
        public OrderByList getOrderByList(QueryContext context)
        {
            PersistentInstalledComponentTable ot = MultiInstalledComponentQuery.outterInstCompTable;
            return PersistentInstalledComponentTable.oList(PersistentInstalledComponentTable.orderByDesc(ot.InstallDate));
        }
    };
}
