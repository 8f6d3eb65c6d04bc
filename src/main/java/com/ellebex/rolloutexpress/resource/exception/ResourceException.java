/*
 * Base exception for the resource package, built on CommandException. Every constructor hands its
 * arguments straight to the superclass first. Each constructor that takes a message or cause then
 * writes a debug line, but only when debug logging is on for this instance. The no-argument
 * constructor logs nothing.
 */
package com.ellebex.rolloutexpress.resource.exception;

import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;

/**
 * Top level Resource exception class, subclass off CommandException in order to get full
 * command interop.  Subclasses off this to keep Resource exceptions within their
 * namespace.
 *
 *
 */
public class ResourceException
    extends CommandException
{
    public ResourceException()
    {
        super();
    }

    /**
     * @param inMsg
     */
    public ResourceException(String inMsg)
    {
        super(inMsg);
        // The check comes before the lookup, so the message text is only resolved when the debug
        // line will be written.
        if(Logger.isDebugEnabled(this))
        {
            // A null lookup result is logged as "<no msg>" after the raw key. For example, the key
            // rsrc.msg0396 with no text gives "ResourceException: rsrc.msg0396: <no msg>".
            String theMessage = MessageManager.messageAsString(inMsg);
            Logger.debug("ResourceException: " + inMsg + ": " +
                               ((theMessage == null) ? "<no msg>" : theMessage), this);
        }
    }

    /**
     * @param msg
     * @param t
     */
    public ResourceException(String msg,
                             Throwable t)
    {
        super(msg, t);
        if(Logger.isDebugEnabled(this))
        {
            String theMessage = MessageManager.messageAsString(msg);
            Logger.debug("ResourceException: " + msg + ": " +
                               ((theMessage == null) ? "<no msg>" : theMessage), this);
        }
    }

    /**
     * @param inMsg
     * @param inArguments
     */
    public ResourceException(String inMsg,
                             Object[] inArguments)
    {
        super(inMsg, inArguments);
        if(Logger.isDebugEnabled(this))
        {
            // The key is resolved together with inArguments, the same pair the superclass
            // receives, so the logged text matches what this exception carries.
            String theMessage = MessageManager.messageAsString(inMsg, inArguments);
            Logger.debug("ResourceException: " + inMsg + ": " +
                               ((theMessage == null) ? "<no msg>" : theMessage), this);
        }
    }

    /**
     * @param msg
     * @param t
     * @param inArguments
     */
    public ResourceException(String msg,
                             Throwable t,
                             Object[] inArguments)
    {
        super(msg, t, inArguments);
        if(Logger.isDebugEnabled(this))
        {
            String theMessage = MessageManager.messageAsString(msg, inArguments);
            Logger.debug("ResourceException: " + msg + ": " +
                               ((theMessage == null) ? "<no msg>" : theMessage), this);
        }
    }

    /**
     * @param t
     */
    public ResourceException(Throwable t)
    {
        super(t);
        if(Logger.isDebugEnabled(this))
        {
            // Only the cause's own message is logged here, with no key lookup through
            // MessageManager.
            Logger.debug("ResourceException: " + t.getMessage(), this);
        }
    }

}
