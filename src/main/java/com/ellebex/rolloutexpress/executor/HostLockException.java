/*
 * Signals a plan execution failure tied to one host. It keeps that host's HostID next to a message
 * key.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

public class HostLockException extends PlanExecutionException {

    private HostID mHost;

    /**
     * Private, so every instance must be built with a host.
     */
    private HostLockException() { } //prevent

    public HostLockException(String key, String inHostName, HostID inHost,
                             String inPlanName, Throwable t) {
        // Message arguments are the host name then the plan name.
        super(key, t, new Object[] { inHostName, inPlanName } );
        mHost = inHost;
    }

    public HostID getHost() { return mHost; }
}
