/*
 * Base exception for failures while running RPC commands; each constructor only passes a message
 * key, optional arguments, an optional nested cause or a ready ROXMessage on to CommandException.
 */
package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * An exception type for exceptions that can occur while performing 
 *   RPC commands to access the network resources
 *
 */
public class RPCException
    extends CommandException
{
    /////////////////////////////////////////////
    //                                         //
    //  Constructors                           //
    //                                         //
    /////////////////////////////////////////////
    private static final long serialVersionUID = -1278424836412637024L;

    protected RPCException()
    {
        super();
    }

    /**
     * The NetMessageCode constructors are protected, so subclasses and same-package code can use
     * them, while the String-key and ROXMessage forms are package-private.
     */
    protected RPCException(NetMessageCode msgKey)
    {
        super(msgKey);
    }

    protected RPCException(NetMessageCode msgKey, Object[] args)
    {
        super(msgKey, args);
    }

    protected RPCException(NetMessageCode msgKey, Throwable nestedException)
    {
        super(msgKey, nestedException);
    }

    protected RPCException(NetMessageCode msgKey,
                           Throwable nestedException,
                           Object[] args)
    {
        super(msgKey, nestedException, args);
    }

    /**
     * The String key is passed on as given, and being package-private, only classes in this
     * package can build one from a raw key.
     */
    RPCException(String msgKey)
    {
        super(msgKey);
    }

    RPCException(String msgKey, Object[] args)
    {
        super(msgKey, args);
    }

    RPCException(String msgKey, Throwable nestedException)
    {
        super(msgKey, nestedException);
    }

    RPCException(ROXMessage msg)
    {
        super(msg);
    }   
}
