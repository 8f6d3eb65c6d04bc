package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 Thrown when a top-level transaction listener reports an error
 from its aboutToComplete callback.
 
 @see TopLevelTransactionListener#aboutToComplete
 @see ReEntrantTransaction#execute 
 @see Transaction#execute
 */
public class PreCommitException extends PersistenceManagerException
{
    /**
     Used by sub-classes.
     */
    protected PreCommitException()
    {
    }

    /**
     * Listeners throw these from aboutToComplete; TransactionContext rethrows a single one as is,
     * or wraps several in a PreCommitMultipleException.
     */
    public PreCommitException(ROXMessage inMessage)
    {
        super(inMessage);
    }
    
    public PreCommitException(Throwable t)
    {
        super(t);
    }

    public PreCommitException(ROXMessage inMessage, Throwable nestedException)
    {
        super(inMessage, nestedException);        
    }

    public PreCommitException(ROXMessage inMessage, Throwable nestedException, int inWrappingMode)
    {
        super(inMessage, nestedException, inWrappingMode);
    }
}
