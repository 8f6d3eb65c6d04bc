/*
 * Exception that extends CommandException directly rather than ResourceException, so a catch of
 * ResourceException will not catch it. Each constructor that takes a message logs it at debug
 * level with the prefix "Push finished with errors:". The raw message is logged as given and is
 * never resolved through a message manager.
 */
package com.ellebex.rolloutexpress.resource.exception;

import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.util.logger.Logger;

/**
 * This exception is thrown when a push operation was completed successfully, but
 * there were still problems.
 *
 *
 */
public class ResourcePushFinishedWithErrorsException
    extends CommandException
{
    /**
     * This constructor logs nothing, unlike every other constructor here.
     */
    public ResourcePushFinishedWithErrorsException()
    {
        super();
    }

    public ResourcePushFinishedWithErrorsException(String inMsg)
    {
        super(inMsg);
        if(Logger.isDebugEnabled(this))
        {
            // A null message is logged as an empty string, so the line reads just "Push finished
            // with errors: ".
            Logger.debug("Push finished with errors: " + ((inMsg == null) ? "" : inMsg),
                         this);
        }
    }

    public ResourcePushFinishedWithErrorsException(String inMsg,
                                                   Throwable t)
    {
        super(inMsg, t);
        if(Logger.isDebugEnabled(this))
        {
            Logger.debug("Push finished with errors: " + ((inMsg == null) ? "" : inMsg),
                         this);
        }
    }

    public ResourcePushFinishedWithErrorsException(String inMsg,
                                                   Object[] inArguments)
    {
        // Only the message goes into the debug line; inArguments is passed to the superclass but
        // never logged.
        super(inMsg, inArguments);
        if(Logger.isDebugEnabled(this))
        {
            Logger.debug("Push finished with errors: " + ((inMsg == null) ? "" : inMsg),
                         this);
        }
    }

    public ResourcePushFinishedWithErrorsException(String inMsg,
                                                   Throwable t,
                                                   Object[] inArguments)
    {
        super(inMsg, t, inArguments);
        if(Logger.isDebugEnabled(this))
        {
            Logger.debug("Push finished with errors: " + ((inMsg == null) ? "" : inMsg),
                         this);
        }
    }
}
