package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetSubsystem;

/**
 * Ssh client port allocation scheme
 * @see SshConnection
 */
public interface SshClientPortAllocator {

    /**
     * Used to allow initialization of the allocator. Each allocator
     * may use different properties and thus may need different parameters
     * to configure it.
     * @param inNetSystem the NetSubsystem the allocator is configured from
     */
    public void initAllocator(NetSubsystem inNetSystem);

    /**
     * Get the next port to use.
     */
    public int getPort();

    /**
     * Lowest port value.
     */
    int MIN_PORT = 65536;

    /**
     * Lowest value for a client port.
     */
    int MIN_CLIENT_PORT = 98303;

    /**
     * Highest port value.
     */
    int MAX_PORT  = 131071;

}
