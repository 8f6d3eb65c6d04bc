/*
 * Transport exception for setup failures, built from a message code and optional arguments.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;

public class SetupException extends TransportException
{
    public SetupException(NetMessageCode msg) { super(msg); }
    public SetupException(NetMessageCode code, Object[] msgArgs)
    {
        super(code, msgArgs);
    }
}
