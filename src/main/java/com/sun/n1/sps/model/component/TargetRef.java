package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.host.ConnectionType;

/**
 * Defines the target reference object
 *
 */
public interface TargetRef {
    /**
     * Gets the host's name.
     *
     * @return The host name
     */
    String getHostName();

    /**
     * Gets the type name.
     *
     * @return The type name
     */
    String getTypeName();

    /**
     * Gets this host's connection type.
     *
     * @return The connection type
     */
    ConnectionType getConnection();

    /**
     * Gets this host's IP address.
     *
     * @return The address
     */
    String getIPAddr();

    /**
     * Gets this agent's port.
     *
     * @return The port
     */
    String getPort();

    /**
     * Tells whether this agent is virtual.
     *
     * @return <code>true</code> if virtual, <code>false</code> otherwise
     */
    boolean isVirtual();

    /**
     * Get the component object that declares the target reference
     *
     * @return Component that declares it.
     */
    Component getDeclaringComponent();
}
