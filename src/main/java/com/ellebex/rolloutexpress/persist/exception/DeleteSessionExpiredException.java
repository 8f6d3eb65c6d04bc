/*
 * Declares a subclass of PersistenceManagerException that adds no state of its own; each of its
 * five constructors passes its arguments unchanged to the superclass constructor with the same
 * parameters, so it differs from its parent only by type.
 */
package com.ellebex.rolloutexpress.persist.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class DeleteSessionExpiredException extends PersistenceManagerException
{

    public DeleteSessionExpiredException()
    {
        super();
    }

    public DeleteSessionExpiredException( ROXMessage inMessage)
    {
        super(inMessage);
    }

    public DeleteSessionExpiredException( Throwable t)
    {
        super(t);
    }

    public DeleteSessionExpiredException( ROXMessage inMessage,
                                          Throwable nestedException )
    {
        super(inMessage, nestedException);
    }

    /**
     * The wrapping mode is passed through as given, and its meaning is decided by the superclass.
     */
    public DeleteSessionExpiredException( ROXMessage inMessage,
                                          Throwable nestedException,
                                          int inWrappingMode)
    {
        super(inMessage, nestedException, inWrappingMode);
    }

}
