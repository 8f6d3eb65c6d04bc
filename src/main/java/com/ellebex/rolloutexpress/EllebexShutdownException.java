package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * This exception is thrown as a CommandException to indicate an attempt to
 * shut down the VM has failed.
 */
public class EllebexShutdownException extends CommandException
{
    /**
     * Private no-argument constructor.
     */
    private EllebexShutdownException()
    {
	// Private, so every shutdown failure must carry a message.
	super();
    }

    /* Inherit JavaDoc. */
    public EllebexShutdownException(String inMessage)
    {
	super(inMessage);
    }

    /* Inherit JavaDoc. */
    public EllebexShutdownException(String inMessage, Throwable e)
    {
	// Keeps the cause alongside the text describing the failed shutdown step.
	super(inMessage,e);
    }

    /* Inherit JavaDoc. */
    public EllebexShutdownException(ROXMessage inMessage)
    {
	super(inMessage);
    }
}
