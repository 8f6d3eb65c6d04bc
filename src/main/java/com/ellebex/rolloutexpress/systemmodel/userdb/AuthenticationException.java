/*
 * Exception type for failed authentication; each constructor hands its arguments unchanged to the
 * matching UserDBException constructor.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Should be raised when authentication fails for any reason.
 */
public class AuthenticationException
    extends UserDBException
{
    /**
     * Protected, so only subclasses and this package can create an instance without a message or
     * cause.
     */
    protected AuthenticationException()
    {
        super();
    }

    public AuthenticationException(String inMessage)
    {
        super(inMessage);
    }

    public AuthenticationException(String inMessage, Throwable inException)
    {
        super(inMessage, inException);
    }

    public AuthenticationException(Exception e)
    {
        super(e);
    }

    /**
     * Takes a prepared ROXMessage instead of a string, with the wrapping mode passed straight
     * through.
     */
    public AuthenticationException(ROXMessage inMessage,
                                   Throwable inException,
                                   int inWrappingMode)
    {
        super(inMessage, inException, inWrappingMode);
    }
}
// END: AuthenticationException
