package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * An exception that indicates that an access cannot be found for a remote host,
 * or that we are unable to load the security record in order to construct that
 * access control.
 *
 */
public final class AccessControlNotAvailable extends RPCException
{
    protected AccessControlNotAvailable()
    {
    }

    public AccessControlNotAvailable(ROXMessage message)
    {
        super(message);
    }
    
    public AccessControlNotAvailable(String message, Throwable nestedException)
    {
        super(message, nestedException);
    }
}
