package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * This is a recoverable exception and won't kill the transport.
 * <p>
 *
 */
public class TimedOut extends TransportException
{
    /**
     * The constructors are package-private, so only transport code raises this. Catching
     * TransportException also catches it.
     */
    TimedOut(NetMessageCode msgCode) {
        super(msgCode);
    }

    TimedOut(NetMessageCode msgCode, Throwable t) {
        super(msgCode, t);
    }

    TimedOut(NetMessageCode msgCode, Object[] args) {
        super(msgCode, args);
    }
}
