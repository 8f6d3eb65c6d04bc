package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.exception.RollbackTransactionException;
import com.ellebex.rolloutexpress.persist.exception.TransactionNonExistentException;
import com.ellebex.rolloutexpress.persist.sql.ConnectionNotAvailable;
import com.ellebex.rolloutexpress.persist.sql.DBConnection;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.rwlock.LockContext;
import com.ellebex.util.rwlock.RWLock;
import com.ellebex.util.rwlock.RWLockException;

import java.security.AccessControlException;
import java.sql.SQLException;

/**
 * Keeps one transaction context per thread in a ThreadLocal, so a transact call made while another
 * runs on the same thread joins that outer transaction instead of opening its own connection.
 */
public class TransactionManager
{               
    // transaction context of the transaction currently running on this thread
    private ThreadLocal mTransactionContextTable = new ThreadLocal();


    //--------------------------------------------------------------------------
    // transaction methods
    //--------------------------------------------------------------------------

    /**
     * This is a simple wrapper around transact(Transaction, Database) that
     * specifies the default database to be used. See that method for more
     * details.
     */
    public Object transact(Transaction inTransaction)
        throws PersistenceManagerException
    {
        return transact(inTransaction,
                        PersistenceManager.getInstance().getDefaultDatabase());
    }

    /**
     * This is the primary method that must be used for all database access.
     * Basically this method creates a PM transaction, runs the transaction,
     * and commits it before returning all the way out.  If something goes
     * wrong, it rollsback and throws back out the caught error.
     */
    public Object transact(Transaction inTransaction, final Database inDatabase)
        throws PersistenceManagerException
    {
        
        // A null context means this call is top level and will own the connection, the commit or
        // rollback and the cleanup. A non-null context means it runs inside the caller's
        // transaction.
        TransactionContext theTransContext = retrieveContext();
        
        if (inTransaction instanceof AcquireLockTransaction) {
            // before transacting, we need to acquire a read or write
            //  lock depending on what is requested
            // an exception is thrown if we are not allowed to 
            //  upgrade our lock
            
            // since the transact() method is the only way to execute
            // database statements, it is the only way that a PM user can
            // upgrade their lock
            
            AcquireLockTransaction lockTx = (AcquireLockTransaction)inTransaction;
            RWLock lock = 
                PersistenceManager.getInstance().getSystemLockObject();
            

            
            try {
                // based on the request, determine what type
                // of lock is needed and if upgraded is allowed
                // throws an exception if we try to get an upgrade
                // that we are not allowed to do
                final Boolean shouldAcquireRead =
                    shouldAcquireRead(lockTx,theTransContext);

                // Anonymous classes can only read final locals, so the arguments are copied before
                // the LockContext below captures them.
                final Transaction ft = inTransaction;
                final TransactionContext ftc = theTransContext;
                final Database fdb = inDatabase;
                
                // create our lock context object that will call
                // the passed transaction in the lock
                LockContext lockContext = new LockContext() {
                  public Object execute() throws PersistenceManagerException { 
                    return lockedTransact(ftc,ft,fdb,shouldAcquireRead);
                  }
                };

                // shouldAcquireRead here is either TRUE for a read lock or FALSE for a write lock;
                // any other case has already thrown.
                if (Boolean.TRUE.equals(shouldAcquireRead)) {
                    return lock.readLock
                        (lockTx.getLockDescription(),lockContext);
                    
                } else {
                    return lock.writeLock
                        (lockTx.getLockDescription(),lockContext);
                }
            } catch (PersistenceManagerException e) {
                // pass our exceptions out directly
                throw e;
            } catch (AccessControlException e) {
                // access control exceptions should
                // be rethrown as is for proper authentication
                throw e;
            } catch (RWLockException e) {
                // The catch order matters: PersistenceManagerException and AccessControlException
                // must be caught before the final catch-all, or they would be wrapped a second
                // time.
                throw new PMLockException(e);
            } catch (Exception e) {
                throw new PersistenceManagerException(e);
            }
            
        } else {
            // for non lock transactions - just do it straightaway
            return lockedTransact(theTransContext,inTransaction,inDatabase,null);
        }
    }

    /**
     * shouldAcquireRead is null for transactions that take no lock. It is stored in a new context
     * so that lock requests nested inside it can be checked by shouldAcquireRead.
     */
    private Object lockedTransact(TransactionContext theTransContext,
                                  Transaction inTransaction,
                                  final Database inDatabase,
                                  Boolean shouldAcquireRead)
        throws PersistenceManagerException  {
        
        Object theResults = null;
        
        try {
            if (theTransContext == null) {
                boolean commitSuccessful = false;
                PersistenceManagerException txnError = null;

                try {
                    //  create a new transaction context for this transaction
                    //  this will get us a connection object
                    theTransContext = registerTransaction(inTransaction,
                                                          inDatabase,
                                                          shouldAcquireRead);

                    boolean success = false;
                    boolean commitTxn = false;

                    try {
                        //  this where users transactions take place
                        //  execute will do all the work to execute the
                        //  transaction
                        theResults = inTransaction.execute();
                        // success becomes true only when execute returns normally. A requested
                        // rollback or an unchecked exception leaves it false, and txnError stays
                        // null in both cases.
                        success = true;
                    } catch(RollbackTransactionException rollbackException) {
                        // requested rollback: success stays false
                    } catch(SQLException e) {
                        txnError = inDatabase.wrapSQLException(e);
                        throw txnError;
                    } catch(PersistenceManagerException e) {
                        txnError = e;
                        throw txnError;
                    } finally {
                        try{
                            try{
                                // notify the transaction that we are about to
                                // complete; this gives the transaction the
                                // ability to perform last minute updates
                                theTransContext.aboutToComplete(success,txnError);
                                // This is reached only if aboutToComplete did not throw, so a
                                // PreCommitException or any other failure there forces a rollback
                                // even after a successful execute.
                                commitTxn = success;
                            } catch(PreCommitException e) {
                                // record this as the error
                                txnError = e;
                                throw e;
                            }finally{
                                if (commitTxn) {
                                    // If commit throws, commitSuccessful stays false, so the cache
                                    // discards the changes. The SQLException is then wrapped by
                                    // the outer catch.
                                    theTransContext.getConnection().commit();
                                    commitSuccessful = true;
                                } else {
                                    theTransContext.getConnection().rollback();
                                }
                            }
                        } finally {
                            // cache needs to know whether to commit changes
                            if ( Logger.isDebugEnabled(this) ) {
                                Logger.debug("cmtTxn:" + commitTxn + ":cmtSucsfl:" + commitSuccessful,this);
                            }
                            // This always runs, even after a failed commit or rollback. The
                            // thread's context must be cleared here, or the thread's next transact
                            // would join a finished transaction.
                            ObjectCache.transactionComplete( commitSuccessful );

                            // release the connection so someone else can use
                            // it
                            theTransContext.getDatabase().
                                returnConnection( theTransContext.getConnection() );
                            // now unregister the transaction so the manager
                            //  does not think its still running
                            unregisterTransaction();
                        }
                    }
                } finally {
                    //needs to be in a seperate try so doesn't get starved out by exception
                    if (theTransContext != null) {
                        // Listeners run after unregisterTransaction, so a transact call made from
                        // a listener starts a new top-level transaction. This is skipped only when
                        // registerTransaction failed before a context existed.
                        theTransContext.executePostTransactionListeners(commitSuccessful, txnError);
                    }
                }
            } else {
                // if currently inside a transaction this just executes the
                // transaction, does not begin/commit it etc.
                theResults = inTransaction.execute();
            }

            return theResults;

        } catch(SQLException e) {
            // SQLExceptions from a nested execute or from commit and rollback are turned into the
            // database's own exception type.
            throw inDatabase.wrapSQLException(e);
        }
    }


    /**
     * Returns TRUE for a read lock and FALSE for a write lock. A read lock may nest inside a read
     * or write lock, but not inside a transaction that took no lock. A write lock is allowed only
     * at top level or inside another write lock. A type that is both read and write, or neither,
     * is rejected.
     */
    private Boolean shouldAcquireRead(AcquireLockTransaction tx,
                                      TransactionContext ctx) 
        throws PersistenceManagerException  {
        if (tx instanceof AcquireReadLock) {
            if (tx instanceof AcquireWriteLock) {
                throw invalidTransactionLock();
            } else if (ctx!=null && ctx.shouldAcquireRead()==null) {
                throw invalidTransactionLock();
            } else {
                return Boolean.TRUE;
            }
        } else if (tx instanceof AcquireWriteLock) {
            if (ctx!=null && !Boolean.FALSE.equals(ctx.shouldAcquireRead())) {
                // write locks can never nest inside any other lock
                throw invalidTransactionLock();
            } else {
                return Boolean.FALSE;
            }
        } else {
            // some other AcquireLockTransaction that we dont know how to deal with
            throw invalidTransactionLock();
        }
    }    
    
    private  PersistenceManagerException invalidTransactionLock() {
        ROXMessage msg = new ROXMessage("pm.INVALID_TRANSACTION_LOCK");
        return new PersistenceManagerException(msg);
    }
    

    //--------------------------------------------------------------------------
    // helper methods
    //--------------------------------------------------------------------------

    /**
     * gets the "registered" transaction information for a running transaction.
     * if no transaction is running an exception will be thrown.
     */
    public TransactionContext getTransactionContext()
        throws TransactionNonExistentException
    {
        TransactionContext theContext =
            (TransactionContext)mTransactionContextTable.get();

        if (theContext == null) {
            throw new TransactionNonExistentException();
        }

        return theContext;
    }


    /**
     * removes a running transaction record from the transaction list
     */
    protected void unregisterTransaction()
    {
        mTransactionContextTable.set(null);
    }


    /**
     * adds the running transaction to the transaction list.
     * we need this information for when people are using nested transactions.
     */
    protected TransactionContext registerTransaction(Transaction inTransaction,
                                             Database inDatabase,
                                             Boolean shouldAcquireRead)
        throws ConnectionNotAvailable, SQLException
    {
        // get a database connection
        DBConnection theConn = inDatabase.getConnection();
        // Auto-commit is turned off so that every statement run by execute stays pending until the
        // single commit or rollback in lockedTransact.
        try {
            theConn.setAutoCommit(false);
        } catch (SQLException e) {
            inDatabase.returnConnection(theConn);
            throw e;
        }

        TransactionContext theContext =
            new TransactionContext(inTransaction,inDatabase,theConn,shouldAcquireRead);

        // From here until unregisterTransaction clears it, every transact call on this thread
        // joins this context.
        mTransactionContextTable.set(theContext);

        return theContext;
    }


    public void addSQLStatement(SQLStatement inStatement) {
    }

 
    //--------------------------------------------------------------------------
    // TransactionListener methods
    //--------------------------------------------------------------------------

    public void registerTopLevelTransactionListener(
        TopLevelTransactionListener listener)
        throws PersistenceManagerException
    {
        // Listeners attach only to a running transaction and are run once its top-level transact
        // finishes.
        TransactionContext context = retrieveContext();
        if (context == null) {
            throw new PersistenceManagerException(
                new ROXMessage("pm.qe.NO_TRANSACTION"));
        }
        context.registerListener(listener);
    }

    public void unregisterTopLevelTransactionListener(
        TopLevelTransactionListener listener)
        throws PersistenceManagerException
    {
        TransactionContext context = retrieveContext();
        if (context == null) {
            throw new PersistenceManagerException(
                new ROXMessage("pm.qe.NO_TRANSACTION"));
        }
        context.unregisterListener(listener);
    }

    /**
     * Returns null when no transaction is running, unlike getTransactionContext, which throws.
     */
    protected TransactionContext retrieveContext()
    {
        return (TransactionContext)mTransactionContextTable.get();
    }

    
     public void dumpAllTransactions()
    {
    }

}
