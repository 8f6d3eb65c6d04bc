package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;

/**
 * This TargetedConfigContext is used when checking dependencies.  It is
 * instantiated with a single targetHost, to which every host reference
 * resolves.
 */
class DependencyCheckTargetedConfigContext extends TargetedConfigContext
{
    DependencyCheckTargetedConfigContext(Host targetHost)
    {
        super(targetHost);
    }

    public Host resolveHost(String hostRef) throws PersistenceManagerException,
    RPCException, ConfigGenException
    {
        // hostRef is ignored, so every host reference, whatever its text, resolves to the host
        // given at construction.
        return this.getTargetHost();
    }
}
