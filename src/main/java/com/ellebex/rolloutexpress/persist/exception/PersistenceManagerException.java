/*
 * Serves as the common superclass of the persistence exceptions and is built on CommandException.
 * Its five constructors add nothing and pass their arguments straight to the CommandException
 * constructor of the same shape, so message, nested cause and wrapping mode are all held there.
 */
package com.ellebex.rolloutexpress.persist.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Represents base-level exceptions thrown by the Persistence Manager
 * System.
 */
public class PersistenceManagerException extends CommandException
{

    public PersistenceManagerException()
    {
        super();
    }

    public PersistenceManagerException( ROXMessage inMessage)
    {
        super(inMessage);
    }

    public PersistenceManagerException( Throwable t)
    {
        super(t);
    }

    public PersistenceManagerException( ROXMessage inMessage,
                                      Throwable nestedException )
    {
        super(inMessage, nestedException);
    }

    /**
     * Each subclass here that takes a wrapping mode reaches CommandException through this
     * constructor.
     */
    public PersistenceManagerException(ROXMessage inMessage,
                                       Throwable nestedException,
                                       int inWrappingMode)
    {
        super(inMessage, nestedException, inWrappingMode);
    }

}
