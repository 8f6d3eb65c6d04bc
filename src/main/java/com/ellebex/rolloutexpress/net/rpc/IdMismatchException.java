package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * <code>IdMismatchException</code> occurs when the client and server Ids do not match.
 *
 */
public class IdMismatchException extends RPCException
{
    IdMismatchException(NetMessageCode inMessageKey)
    {
        super(inMessageKey);
    }

    public IdMismatchException(NetMessageCode inMessageKey, Object[] inArgs)
    {
        super(inMessageKey, inArgs);
    }
}
