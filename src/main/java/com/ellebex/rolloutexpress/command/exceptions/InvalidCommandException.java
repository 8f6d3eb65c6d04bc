/*
 * Marks a command that cannot be run, with constructors that only forward a message key, a
 * prepared message or a message plus cause to the base class.
 */
package com.ellebex.rolloutexpress.command.exceptions;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Exception for exceptional situations that arise durring command
 * execution
 */
public class InvalidCommandException extends CommandExecutionErrorException
{
    /**
     * Unlike most sibling exceptions this is public, so callers may throw it with no message at
     * all.
     */
    public
    InvalidCommandException()
    {
        super();
    }


    public
    InvalidCommandException(String    inMsgKey)
    {
        super(inMsgKey);
    }


    public
    InvalidCommandException(ROXMessage  inMsg)
    {
        super(inMsg);
    }


    public
    InvalidCommandException(ROXMessage  inMsg,
                            Throwable inThrowable)
    {
        super(inMsg, inThrowable);
    }
}
