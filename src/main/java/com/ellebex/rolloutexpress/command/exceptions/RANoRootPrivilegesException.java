package com.ellebex.rolloutexpress.command.exceptions;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Exception for exceptional situations that arise durring command
 * execution
 */
public class RANoRootPrivilegesException extends CommandExecutionErrorException
{
    public
    RANoRootPrivilegesException()
    {
        // Always carries the same fixed message, and no cause or arguments can be attached.
        super(new ROXMessage("cmd.ERR_NOT_ROOT_SETUID"));
    }
}
