/*
 * Thrown by startServer once shutdownServers has run, with a fixed message code.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;

public class ShutdownInitiated extends TransportException
{
    public ShutdownInitiated()
    {
        super(NetMessageCode.TRNS_SHUTDOWN_INITIATED);
    }
}
