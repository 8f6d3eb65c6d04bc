/*
 * Fetches one Snapshot by ID against the shared SnapshotTable.DEFAULT, with no alias of its own.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;

/**
 * <tt>SingleObjectQueryImpl</tt> for retrieving <tt>Snapshot</tt>s.
 */
public class SingleSnapshotQuery extends SingleObjectQueryImpl
{
    SingleSnapshotQuery(SnapshotID ID)
    {
        super(SnapshotTable.DEFAULT, ID);
    }

    public Snapshot select()
        throws RPCException,
               PersistenceManagerException
    {
        // Uses selectBean() rather than a processor, and the result is cast to Snapshot.
        return (Snapshot) selectBean();
    }
}
