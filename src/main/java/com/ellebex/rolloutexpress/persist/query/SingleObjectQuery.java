package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * A query that is expected to match a single object.
 */
public interface SingleObjectQuery 
{
    /**
     * Whether an object matching this query exists.
     */
    public boolean selectExists()
        throws RPCException, PersistenceManagerException;
}
