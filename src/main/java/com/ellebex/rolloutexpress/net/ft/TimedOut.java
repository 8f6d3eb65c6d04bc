/*
 * Signals a timed-out file transfer as a FileTransferException subtype, its three package-private
 * constructors passing a message code, with optional arguments or a nested cause, to the
 * superclass.
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * Represents an exception thrown when an FileTransfer times out
 */
public class TimedOut extends FileTransferException
{
    TimedOut(NetMessageCode inMessageKey)
    {
        super(inMessageKey);
    }

    TimedOut(NetMessageCode inMessageKey, Object[] inArgs)
    {
        super(inMessageKey, inArgs);
    }

    TimedOut(NetMessageCode inMessageKey, Throwable nestedException)
    {
        super(inMessageKey, nestedException);
    }
}
