package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.sql.DBConnection;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.util.LinkedList;

/**
 Metadata for "executing" transaction.
 
 @see TransactionContext#getTransaction
 @see TransactionContext#getDatabase
 @see TransactionContext#getConnection
 @see TransactionContext#addSQLStatement
 */
public class TransactionContext
{
    /**
     Creates context information to be associated
     with a newly created transaction.
     
     @param inTransaction newly created transaction
     @param inDatabase database against which the transaction will be executed
     @param inConnection connection used by the transaction, may be null
     @param shouldAcquireReadConnection whether a read connection should be acquired
     */
    public TransactionContext(Transaction inTransaction
                    , Database inDatabase
                    , DBConnection inConnection
                    , Boolean shouldAcquireReadConnection)
    {
        mTransaction = inTransaction;
        mDatabase = inDatabase;
        mConnection = inConnection;
        
        // Both lists start empty, so the listener loops return immediately until a listener is
        // registered.
        mStatements = new LinkedList();
        mListeners = new LinkedList();
        mShouldAcquireRead = shouldAcquireReadConnection;
    }
    
    
    /**
     Accessor for the transaction object. 
     @return    Returns the mTransaction.
     */
    public Transaction getTransaction() {
        return mTransaction;
    }
    
    /**
     Accessor for the Database object against which the transaction is executed.
     
     @return    Returns the Database Instance
     */    
    public Database getDatabase() {
        return mDatabase;
    }
        
    /**
     Accessor for the database connection to be used in the context
     of the current transaction.  It can be null.
     
     @return DBConnection or null
     */
    public DBConnection getConnection() {
        return mConnection;
    }

    /**
     Whether a read connection should be acquired for this transaction.
     @return the flag given at construction, may be null
     */
    Boolean shouldAcquireRead() {
        return mShouldAcquireRead;
    }
    
	/**
	 Records an SQL statement executed in this transaction context.
	*/
	void addSQLStatement(SQLStatement inSQLStatement)
	{
        // Only the SQL text is kept; the statement object itself is not retained. The time and
        // thread are captured at the moment of recording.
        mStatements.addLast(new SQLStatementExec(inSQLStatement.getSQLString()));
	}
    
    /**
    	Registers an object as listening for transaction events.
    */
    void registerListener(TopLevelTransactionListener inListener)
    {
        // Duplicates are not rejected; a listener registered twice is notified twice per event.
        mListeners.add(inListener);
    }
    
    /**
        Unregisters an object registered for transaction events.
    */
    void unregisterListener(TopLevelTransactionListener inListener)
    {
        // Removes only the first matching registration, compared with equals.
        mListeners.remove(inListener);
    }
    
    /**
     Executes transactionComplete method on all listeners registered 
     to receive event notification.  Errors raised by listeners are
     collected and execution continues until all listeners have
     been notified.
     */
    void executePostTransactionListeners(boolean isTransactionCommited
                    , PersistenceManagerException currentPM)
            throws PostTransactionException
    {
        if( mListeners.isEmpty() )
        {
            return;
        }
        
        // Notifying from an array snapshot lets a listener register or unregister during its
        // callback without disturbing iteration. Listeners added during the loop are not notified
        // in this pass.
        TopLevelTransactionListener[] listeners = (TopLevelTransactionListener[])
            mListeners.toArray(
                new TopLevelTransactionListener[mListeners.size()]);
        
        LinkedList errors = new LinkedList();
        for( int i = 0; i < listeners.length; i++ )
        {
            try
            {
                // Always let the listener execute
                listeners[i].transactionComplete(isTransactionCommited);
            } 
            catch( PostTransactionException inErrorCaufht )
            {
                // Signifies whether or not the transaction was commited
                // when the error occurred.
                inErrorCaufht.setTransactionCommited(isTransactionCommited);
                // Collecting instead of rethrowing guarantees every listener runs even after an
                // earlier one fails.
                errors.add(inErrorCaufht);
            }
        }
        
        // Something went wrong...let'm know about it
        if( !errors.isEmpty() )
        {
            // A single error is thrown as is only when no other error is pending;
            // otherwise all are wrapped together with the pending one.
            if( currentPM == null && errors.size() == 1 )
            {
                // Example: no pending error and one failure gives that exception itself; two
                // failures, or any failure with a pending error, gives a
                // PostTransactionMultipleException.
                throw (PostTransactionException)errors.get(0);
            }
            else
            {
	            // Always use this when throwing multiple errors
	            throw new PostTransactionMultipleException(
	                isTransactionCommited
	                , (PostTransactionException[]) errors.toArray(
	                    new PostTransactionException[errors.size()])
	                , currentPM);
            }
        }
    }
    
    /**
     Executes aboutToComplete method on all listeners registered 
     to receive event notification.  Errors raised by listeners are
     collected and execution continues until all listeners have
     been notified.
     
     @throws PreCommitException all errors comming out
             of calls to aboutToComplete,
             wrapped into a single PreCommitException/Multiple
     */
    void aboutToComplete(boolean isTransactionCommited
            , PersistenceManagerException currentPM)
        throws PreCommitException
    {
    	// Listeners called before a failing listener are not
    	// informed that the commit state changed afterwards.
        if( mListeners.isEmpty() )
        {
            return;
        }
        
        // Example: with true passed in and listeners L1, L2, L3, if L2 fails then L1 and L2
        // receive true and L3 receives false.
        boolean isCommitable = isTransactionCommited;
        
        // The array snapshot keeps iteration stable if a listener changes the registrations during
        // the callback.
        TopLevelTransactionListener[] listeners = (TopLevelTransactionListener[])
            mListeners.toArray(new TopLevelTransactionListener[mListeners.size()]);     
        
        LinkedList errors = new LinkedList();
        for( int i = 0; i < listeners.length; i++ )
        {
            try
            {
                // Always call aboutToComplete for each listener
                listeners[i].aboutToComplete(isCommitable);
            }
            catch( PreCommitException inBadBoy )
            {
                // Every listener is still called after a failure; only the flag passed to later
                // listeners changes.
                errors.add(inBadBoy);
                
                // One of them errored, force the commit state 
                // to non-commitable (this turns into a no-op
                // if it's already in this state)
                isCommitable = false;              
            } 
        }
        
        // Something went wrong...let'm know about it,
        // only do this if any had problems.
        if( !errors.isEmpty() )
        {
			// A single error is thrown as is only when no other error is pending;
			// otherwise all are wrapped together with the pending one.
			if( currentPM == null && errors.size() == 1 )
			{
				// The single error is rethrown unwrapped, so callers see the listener's own
				// exception type.
				throw (PreCommitException)errors.get(0);
			}
			else
			{
	            // Always use this when throwing multiple errors
	            throw new PreCommitMultipleException(
	                (PreCommitException[])errors.toArray(new PreCommitException[errors.size()])
	                , currentPM);
			}
        }
    }
    
    /**
     Returns clone of the list of SQL statements collected by this transaction context.
     */
    LinkedList getAllStatements()
    {
        // The copy is shallow: callers may change the returned list without affecting this
        // context, but the SQLStatementExec elements are shared.
        return (LinkedList)mStatements.clone();
    }
    
	/**
	 The transaction to be executed
	*/
	private Transaction mTransaction;
	
	/**
	 The database on which the transaction is to be executed
	*/
	private Database mDatabase;
	
	/**
	 The database connection (can be null).
	*/
	private DBConnection mConnection;
	
	/**
	 Logged SQL statements executed in this transaction context.
     
     @see SQLStatementExec
	*/
	private LinkedList mStatements;
    
    /**
        List of TopLevelTransactionListeners regsitered to receive
        notification of outer transaction completion (or abortion).
    */
    private LinkedList mListeners;
    
    /**
     Whether a read connection should be acquired for this transaction.
    */
    private Boolean mShouldAcquireRead;
    
    /**
     Record of an SQL statement executed in a transaction, together
     with the time it was recorded and the executing thread's name.
    */
    static class SQLStatementExec 
        implements Comparable
    {
        /**        
         Associates the thread name executing this 
         statement with its SQL in this object.
        */
        SQLStatementExec(String inSQLStatement)
        {
            mStatement = inSQLStatement;
            // Statements recorded within the same millisecond get equal timestamps, so they
            // compare as equal.
            mTimestamp = System.currentTimeMillis();
            mOwnerThread = Thread.currentThread().getName();
        }
        
        /**
         A SQLStatementExec is ordered by its creation time
        */
        public int compareTo(Object inO)
        {
            SQLStatementExec exe = (SQLStatementExec) inO;
            // Ordering by timestamp, as described above.
            return (int) (mTimestamp - exe.mTimestamp);
        }

        /**
         Two statements are equal when they were recorded at the same timestamp.
        */
        public boolean equals(Object inO)
        {
            if( inO == null || !(inO instanceof SQLStatementExec) ) return false;
            
            // Only the timestamp is compared; the SQL text and thread name do not affect equality.
            return (mTimestamp == ((SQLStatementExec)inO).mTimestamp);
        }
        
        public int hashCode()
        {
            // Derived from the timestamp alone, which keeps it consistent with equals.
            return new Long(mTimestamp).hashCode();
        }
        
        public String toString()
        {
            return new StringBuffer("TS:")
                .append(mTimestamp)
                .append(":TXN:")
                .append(mOwnerThread)
                .append(":SQL:")
                .append(mStatement).toString();
        }
        
        /**
         Creating thread for this statement
        */
        private String mOwnerThread;
        
        /**
         Time when this statement was recorded.
        */
        private long mTimestamp;
        
        /** the SQL statement text */
        private String mStatement;        
    }
}
