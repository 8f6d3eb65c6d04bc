package com.ellebex.rolloutexpress.persist;

/**
 Interface used for receiving notification when an outer-most PM Transaction
 execution is about to be completed, or just finished.
 */
public interface TopLevelTransactionListener
{
    /**
     Called after the outer-most transaction has completed,
     either commited or not.
     
     @param isTransactionCommited true if the transaction
            containing the object this listeners monitors
            has just been commited.
              
     @throws PostTransactionException if any error occurs
     */
    void transactionComplete(boolean isTransactionCommited)
        throws PostTransactionException;
    
    
    /**
     Called <i>before</i> the outer-most transaction is complete.
     <br><br>
     Any thrown exception will force the pre commit state to change from
     committable to non-committable for the listeners called afterwards.
     
     @param isCommitable false if the commit state of the transaction
                has already been changed to non-committable    
            
     @throws PreCommitException if any error occurs
     */
    void aboutToComplete(boolean isCommitable)
        throws PreCommitException;
}
