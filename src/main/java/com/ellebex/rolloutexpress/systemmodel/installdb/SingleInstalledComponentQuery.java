/*
 * Looks up one InstalledComponent, either by its ID or by parent container and reference name,
 * against one shared table aliased "oicT". Both routes run through select(), which maps the row
 * with an InstalledComponentProcessor.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * <tt>SingleObjectQueryImpl</tt> for retrieving <tt>InstalledComponent</tt>s.
 */
public class SingleInstalledComponentQuery extends SingleObjectQueryImpl
{
    private static final InstalledComponentSQLOps TABLE =
        new InstalledComponentSQLOps("oicT");

    SingleInstalledComponentQuery(InstalledComponentID ID)
    {
        super(TABLE, ID);
    }
    
    /**
     * The where condition comes from the table's equalsParentContainer, so the lookup is for the
     * child attached to parentID under refName.
     */
    public static SingleInstalledComponentQuery byParentContainer (InstalledComponentID parentID, String refName) {
        ConditionalExpression cond = TABLE.equalsParentContainer(parentID, refName);
        return new SingleInstalledComponentQuery(cond);
    }
    
    private SingleInstalledComponentQuery(ConditionalExpression whereCondition) {
        // Passes null as the third argument to the base query alongside the condition.
        super(TABLE, whereCondition, null);
    }
    
    

    public InstalledComponent select()
        throws RPCException,
               PersistenceManagerException
    {
        // Built from TABLE, the same aliased table the query runs on, so the processor reads
        // columns under the "oicT" alias.
        InstalledComponentProcessor processor =
            new InstalledComponentProcessor(TABLE, true);
        return (InstalledComponent) select(processor);
    }
}
