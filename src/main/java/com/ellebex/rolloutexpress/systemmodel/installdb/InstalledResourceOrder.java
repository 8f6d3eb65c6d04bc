/*
 * Defines sort orders for installed-resource queries, each registered under a name with a shared
 * factory. The only one, "date-", sorts newest install date first.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

public class InstalledResourceOrder extends ObjectOrder
{
    public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();

    /**
     * Order by Installed Date in descending order
     */
    public static final InstalledResourceOrder BY_DATE_DESC =
        new InstalledResourceOrder("date-")
            {
                // The qc argument is not read; the column comes from the static component table
                // alias held by MultiInstalledResourceQuery, so the ordering relies on that
                // query's join.
                public OrderByList getOrderByList(QueryContext qc)
                {
                    PersistentInstalledComponentTable ot =
                                     MultiInstalledResourceQuery.outterInstComponentTable;

                    return PersistentInstalledComponentTable.oList(
                            PersistentInstalledComponentTable.orderByDesc(ot.InstallDate)
                        );

                }
            };

    private InstalledResourceOrder(String name)
    {
        super(name, FACTORY);
    }

}
