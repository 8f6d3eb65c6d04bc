package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 Thrown when a top-level transaction listener reports an error
 from its transactionComplete callback.
 <br><br>
 @see TopLevelTransactionListener#transactionComplete
 @see ReEntrantTransaction#execute 
 @see Transaction#execute
 */
public class PostTransactionException extends PersistenceManagerException
{
    /**
     Use by sub-classes.
     */
    protected PostTransactionException()
    {
    }

    /**
     * The commit flag starts false and is only changed through setTransactionCommited, whichever
     * constructor is used.
     */
    public PostTransactionException(ROXMessage inMessage)
    {
        super(inMessage);
    }
    
    public PostTransactionException(Throwable t)
    {
        super(t);
    }

    public PostTransactionException(ROXMessage inMessage, Throwable nestedException)
    {
        super(inMessage, nestedException);        
    }

    public PostTransactionException(ROXMessage inMessage, Throwable nestedException, int inWrappingMode)
    {
        super(inMessage, nestedException, inWrappingMode);
    }

    /**
     If true then error occured <i>after</i> the transaction
     was commited, otherwise the transaction was not commited.
     */
    public boolean isTransactionCommited()
    {
        // This value is overwritten by TransactionContext after catching the exception, so any
        // value the throwing listener set is replaced.
        return mIsTransactionCommited;
    }
    
    /**
     Used internally to record whether the transaction
     was commited when the error occured.
     
     @param isTransactionCommited true if the error
            occured <i>after</i> transaction commit, otherwise
            the transaction was not commited.
     */     
    void setTransactionCommited(boolean isTransactionCommited)
    {
        mIsTransactionCommited = isTransactionCommited;
    }    
    
    /**
     * Stays false unless setTransactionCommited is called within this package.
     */
    private boolean mIsTransactionCommited = false;
}
