/*
 * Retrieves one InstalledResource from the stored resource table under the alias "pirT", and
 * select() turns the row into an InstalledResource through an InstalledResourceProcessor.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * <tt>SingleObjectQueryImpl</tt> for retrieving <tt>InstalledResource</tt>s.
 */
public class SingleInstalledResourceQuery extends SingleObjectQueryImpl
{
    /**
     * Built with its own alias instead of using PersistentInstalledResourceTable.DEFAULT, which
     * has none.
     */
    private static final PersistentInstalledResourceTable TABLE =
        new PersistentInstalledResourceTable("pirT");

    SingleInstalledResourceQuery(InstalledResourceID ID)
    {
        super(TABLE, ID);
    }
    
    private SingleInstalledResourceQuery(ConditionalExpression whereCondition) {
        super(TABLE, whereCondition, null);
    }

    public InstalledResource select()
        throws RPCException,
               PersistenceManagerException
    {
        InstalledResourceProcessor processor =
            new InstalledResourceProcessor(TABLE, true);
        return (InstalledResource) select(processor);
    }
}
