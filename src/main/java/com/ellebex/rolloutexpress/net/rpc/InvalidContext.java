/*
 * Signals that an invocation context failed validation. It is the exception a ContextValidator
 * throws and ContextManager.setContext passes on; it is final and adds no state, each constructor
 * handing its key, arguments or cause to ContextException.
 */
package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * An <code>InvalidContext</code> exception occurs when there's a problem
 * with the invocation context.
 *
 */
public final class InvalidContext extends ContextException
{
    /**
     * Package-private, so code outside this package must supply a message key.
     */
    InvalidContext()
    {
    }

    public InvalidContext(String inMessageKey)
    {
        super(inMessageKey);
    }

    public InvalidContext(NetMessageCode inMessageKey)
    {
        super(inMessageKey);
    }

    public InvalidContext(String inMessageKey, Object[] inArgs)
    {
        super(inMessageKey, inArgs);
    }

    public InvalidContext(NetMessageCode inMessageKey, Object[] inArgs)
    {
        super(inMessageKey, inArgs);
    }

    public InvalidContext(NetMessageCode inMessageKey, Throwable nestedException)
    {
        super(inMessageKey, nestedException);
    }

    public InvalidContext(NetMessageCode inMessageKey, Throwable nestedException,
                          Object[] inArgs)
    {
        super(inMessageKey, nestedException, inArgs);
    }
}
