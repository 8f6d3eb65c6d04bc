package com.ellebex.rolloutexpress.resource.exception;

import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * If a resource command encounters a problem on the dispatcher which should be reported
 * to the originator of the job, wrap it in this wrapper.
 *
 *
 */
public class RemoteResourceException
    extends CommandException
{
    public RemoteResourceException()
    {
        super();
    }

    public RemoteResourceException(String inMsg)
    {
        super(inMsg);
    }

    public RemoteResourceException(String msg,
                                   Throwable t)
    {
        super(msg, t);
    }

    public RemoteResourceException(String inMsg,
                                   Object[] inArguments)
    {
        super(inMsg, inArguments);
    }

    public RemoteResourceException(String msg,
                                   Throwable t,
                                   Object[] inArguments)
    {
        super(msg, t, inArguments);
    }
}
