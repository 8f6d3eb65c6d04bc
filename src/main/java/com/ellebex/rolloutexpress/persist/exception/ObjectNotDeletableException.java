/*
 * Declares a PersistenceManagerException subclass with no state of its own; its five constructors
 * forward message, cause and wrapping mode unchanged to the superclass, so callers can catch it
 * separately by type.
 */
package com.ellebex.rolloutexpress.persist.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class ObjectNotDeletableException extends PersistenceManagerException {

    public ObjectNotDeletableException()
    {
        super();
    }

    public ObjectNotDeletableException( ROXMessage inMessage)
    {
        super(inMessage);
    }

    public ObjectNotDeletableException( Throwable t)
    {
        super(t);
    }

    public ObjectNotDeletableException( ROXMessage inMessage,
                                      Throwable nestedException )
    {
        super(inMessage, nestedException);
    }

    public ObjectNotDeletableException(ROXMessage inMessage, Throwable nestedException,
                                     int inWrappingMode)
    {
        super(inMessage, nestedException, inWrappingMode);
    }

}
