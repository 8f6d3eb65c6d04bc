/*
 * Reports a failure to unpack a resource, either under the fixed cmd.ERR_RSRC_UNPACK key with the
 * parent directory as argument, or under a caller key with a cause.
 */
package com.ellebex.rolloutexpress.command.exceptions;

/**
 * Exception for exceptional situations that arise durring command
 * execution
 */
public class ResourceUnpackException extends CommandExecutionErrorException
{
    private ResourceUnpackException()
    {
        super();
    }

    public ResourceUnpackException(String parentDir)
    {
        super("cmd.ERR_RSRC_UNPACK", new Object[] {parentDir});
    }

    public
    ResourceUnpackException(String    inMsgKey,
                            Throwable inThrowable)
    {
        super(inMsgKey, inThrowable);
    }
}
