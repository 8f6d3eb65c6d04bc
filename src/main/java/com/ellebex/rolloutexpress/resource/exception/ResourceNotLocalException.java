/*
 * Resource exception for using a non-local resource where a local one is required. The
 * constructors only pass their arguments to ResourceException.
 */
package com.ellebex.rolloutexpress.resource.exception;

/**
 * Thrown if an attempt to use a non-local resource is made in a local context.
 *
 *
 */
public class ResourceNotLocalException
    extends ResourceException
{
    /**
     * This constructor is private, so callers must supply at least a message. There is no
     * constructor that takes only a cause.
     */
    private ResourceNotLocalException()
    {
        super();
    }

    public ResourceNotLocalException(String inMsg)
    {
        super(inMsg);
    }

    public ResourceNotLocalException(String msg,
                                     Throwable t)
    {
        super(msg, t);
    }

    public ResourceNotLocalException(String inMsg,
                                     Object[] inArguments)
    {
        super(inMsg, inArguments);
    }

    public ResourceNotLocalException(String msg,
                                     Throwable t,
                                     Object[] inArguments)
    {
        super(msg, t, inArguments);
    }
}
