package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 Serializable Transaction which by default is executed within a
 Database JDBC transaction.
 */
public abstract class RPCTransaction implements RPCSerializable, Transaction
{
    /**
     Default constructor.  Default to executing in a DB transaction.
     */
    public RPCTransaction()
    {
        // Omitting the flag means the work runs inside a DB transaction.
        this(true);        
    }
    
    /**
     Tells the persist framework whether to execute this Transaction
     within a DB transaction, or outside of a transaction.
     */
    public RPCTransaction(boolean inExecuteInDBTransaction)
    {
        // The private setter is the only way to assign the flag, and it is called only here, so it
        // is fixed for the object's lifetime.
        setExecuteInDBTransaction(inExecuteInDBTransaction);
    }
    
    /**     
     Executes the transaction by delegating to executeMS.
     */
    public final Object execute() 
        throws PersistenceManagerException        
    {
        // execute is final, so subclasses supply their work through executeMS only. The declared
        // PersistContext result is returned as Object.
        return executeMS();
    }      
    
    
    /**
     Performs the work of this transaction.
     */
    protected abstract PersistContext executeMS()
        throws PersistenceManagerException;    
           
           
    /**
     Determines if this transaction must be <i>always</i> execute within
     a DB JDBC transaction.  By default, this method returns true.
     <br><br>
     This value cannot be changed!
     
     @return If true then transaction should perform all DB work within a single transaction.
     */	
    public boolean executeInDBTransaction()
    {
        return mExecInDB;
    }
    
    /**
     Flag which indicates if this transaction must
     be transactional, use internally and cannot be accessed by
     sub-classes.
     */
    private boolean mExecInDB;
    
    /**
     Flag used internally to configure this transaction.
    */
    private void setExecuteInDBTransaction(boolean inVal)
    {
        mExecInDB = inVal;
    }
}
