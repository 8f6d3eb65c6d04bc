package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

/**
 * A targeted configuration generation context that wraps another
 * targeted configuration generation context.
 *
 */

class ProxyTargetedConfigContext extends TargetedConfigContext {
    //////////////////////////////
    // Instance Data
    //////////////////////////////

    /** The host context we're wrapping. */
    private TargetedConfigContext mWrapped;

    /** The host we're wrapping. */
    private Host mHost;

    //////////////////////////////
    // Constructor
    //////////////////////////////

    /**
     * Constructs a new proxy targeted config context.
     */
    public ProxyTargetedConfigContext(TargetedConfigContext wrapped) {
        // Targets the wrapped context's own host. The two-argument form can target a different
        // host while host lookups still go to the wrapped context.
        this(wrapped.getTargetHost(), wrapped);
    }

    /**
     * Constructs a new proxy targeted config context using the
     * given host
     */
    public ProxyTargetedConfigContext(Host host, TargetedConfigContext wrapped) {
        super(host);
        mWrapped = wrapped;
        // getTargetHost reads mHost, not whatever the superclass keeps from super(host).
        setTargetHost(host);
    }

    //////////////////////////////
    // Methods
    //////////////////////////////

    // overrides
    public Host getHost(HostID hostID)
            throws PersistenceManagerException, RPCException {
        // Host lookups always delegate; only the target host is overridden.
        return mWrapped.getHost(hostID);
    }

    // overrides
    public Host getHost(String hostName)
            throws PersistenceManagerException, RPCException {
        return mWrapped.getHost(hostName);
    }

    // overrides
    public Host getTargetHost() {
        return (Host) mHost.clone();
    }

    void setTargetHost(Host host) {
        mHost = host;
    }

}
