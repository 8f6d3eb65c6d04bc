/*
 * Reports errors raised while running a native command, with constructors taking a message key
 * with an optional cause and optional arguments, or a prepared message with an optional cause.
 */
package com.ellebex.rolloutexpress.command.exceptions;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Exception for exceptional situations that arise durring native command
 * execution
 */
public class NativeCommandErrorException
extends CommandExecutionErrorException
{
    /**
     * Private, so every instance is built with either a key or a message.
     */
    private NativeCommandErrorException()
    {
        super();
    }

    public NativeCommandErrorException(String msgKey)
    {
        super(msgKey);
    }

    /**
     * A single string argument is wrapped in a one-element array, so the key renders with exactly
     * one substituted value.
     */
    public NativeCommandErrorException(String msgKey, String arg)
    {
        super(msgKey, new Object[] {arg});
    }

    public NativeCommandErrorException(String msgKey, Object[] args)
    {
        super(msgKey, args);
    }

    public NativeCommandErrorException(String msgKey, Throwable inThrowable)
    {
        super(msgKey, inThrowable);
    }

    /**
     * Same one-element wrapping as the keyed form above, with the cause forwarded so it stays
     * attached.
     */
    public NativeCommandErrorException(String msgKey, Throwable inThrowable, String arg)
    {
        super(msgKey, inThrowable, new Object[] {arg});
    }

    public NativeCommandErrorException(ROXMessage inMsg)
    {
        super(inMsg);
    }


    public
    NativeCommandErrorException(ROXMessage inMsg,
                                Throwable inThrowable)
    {
        super(inMsg, inThrowable);
    }
}
