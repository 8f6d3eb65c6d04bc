/*
 * Reports errors with a method invocation context, built from a NetMessageCode or a plain string
 * key, with optional message arguments and a nested cause; the no-argument, single-code and
 * single-key constructors are package-private.
 */
package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * A <code>Context</code> exception occurs when there's an error with a
 * method invocation context.
 *
 */
public class ContextException extends RPCException
{
    ContextException()
    {
    }

    ContextException(NetMessageCode inMessageKey)
    {
        super(inMessageKey);
    }

    public ContextException(NetMessageCode inMessageKey, Object[] inArgs)
    {
        super(inMessageKey, inArgs);
    }

    public ContextException(NetMessageCode inMessageKey, Throwable nestedException)
    {
        super(inMessageKey, nestedException);
    }

    public ContextException(NetMessageCode inMessageKey, Throwable nestedException,
                            Object[] inArgs)
    {
        super(inMessageKey, nestedException, inArgs);
    }

    /**
     * The string forms let callers pass a message key that is not a NetMessageCode.
     */
    ContextException(String inMessageKey)
    {
        super(inMessageKey);
    }

    public ContextException(String inMessageKey, Object[] inArgs)
    {
        super(inMessageKey, inArgs);
    }
}
