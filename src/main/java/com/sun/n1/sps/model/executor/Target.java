package com.sun.n1.sps.model.executor;

import com.sun.n1.sps.model.host.Host;
import com.sun.n1.sps.model.host.HostID;

/**
 * Represents one of possibly many targets for a subplan.
 *
 */
public interface Target {
    /**
     * @return The initial host.
     */
    Host getInitialHost();

    /**
     * @return The initial host ID.
     */
    HostID getInitialHostID();

    /**
     * @return The current host.
     */
    Host getCurrentHost();

    /**
     * @return The current host ID.
     */
    HostID getCurrentHostID();

    /**
     * @return The physical host, if different from the logical host, otherwise null.
     */
    Host getPhysicalHost();

    /**
     * @return The ID of the physical host, if different from the logical host, or null.
     */
    HostID getPhysicalHostID();
}
