/*
 * Exception for the user database subsystem; each constructor hands its message key, cause,
 * arguments or ready-made message straight to the matching CommandException constructor.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * A catch-all exception that can be thrown by functions in the UserDB
 * subsystem.
 */
public class UserDBException extends CommandException
{

    /**
     * Package-private, like the cause-only constructor, so only this package can raise one without
     * a message key.
     */
    UserDBException()
    {
        super();
    }

    UserDBException(Throwable cause)
    {
        super(cause);
    }

    public UserDBException(String inMessageKey)
    {
        super(inMessageKey);
    }

    /**
     * The single argument is wrapped in a one-element array, the form the superclass takes for
     * message arguments.
     */
    public UserDBException(String inMessageKey, Object inArg)
    {
        super(inMessageKey, new Object[] { inArg });
    }

    public UserDBException(String inMessageKey, Throwable inException)
    {
        super(inMessageKey, inException);
    }

    public UserDBException(String inMessageKey, Throwable inException, Object inArg)
    {
        super(inMessageKey, inException, new Object[] { inArg });
    }

    public UserDBException(ROXMessage inMessage, Throwable inException, int inWrappingMode)
    {
        super(inMessage, inException, inWrappingMode);
    }
}
