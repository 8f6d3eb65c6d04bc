/*
 * Carries a prepared message; because the no-argument constructor is private, that message is the
 * only public way to create one.
 */
package com.ellebex.rolloutexpress.command.exceptions;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class InvalidUserGroupException extends CommandExecutionErrorException
{
    private
    InvalidUserGroupException()
    {
        super();
    }


    public
    InvalidUserGroupException(ROXMessage inMessage)
    {
        super(inMessage);
    }
}
