package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.logger.Logger;

/**
 *  PersistentBean is the superclass of all objects which can be persisted
 *  by the Persistence Manager.
 */
public class PersistentBean implements RPCSerializable, HasObjectID {
    private static final long serialVersionUID = 524480939550783670L;

    /**
     * Maximum number of times to retry a transaction if deadlocks
     * occur.
     */
    public static final int MAX_RETRIES_DEADLOCK = 3;

    // The ObjectID that uniquely identifies this object in the database.

    private ObjectID mObjectID = null;

    // The Visibility of the object 

    private Visibility mVisibility = Visibility.VISIBLE;

    // The update count of this object
    
    private int mUpdateCount = 0;
	
	
	// Constants used by both the persistentBean and the metatypes.
    
    public static final String UPDATE_COUNT_COL_NAME = "C_UPDATE_COUNT";
    public static final String UPDATE_COUNT_ATTRIB_NAME = "UpdateCount";
	public static final String VISIBILITY_COL_NAME = "C_VISIBILITY";
	public static final String VISIBILITY_ATTRIB_NAME = "Visibility";
    
    /**
     * Update counts wrap from MAX_UPD_COUNT back to MIN_UPD_COUNT instead of overflowing; see
     * getNextUpdateCount.
     */
    public static final int MAX_UPD_COUNT = Integer.MAX_VALUE;
    public static final int MIN_UPD_COUNT = 1;

    
    // PersistentBean constructor
    // 
    // This constructor is protected in PersistentBean. Allow classes
    // that extend PersistentBean to extend this constructor and make
    // it public, etc. Although PersistentBean IS subclassable outside
    // this package, its subclasses SHOULD NOT be. This constructor
    // MUST NOT allocate any other persistent objects.

    protected PersistentBean() {
    }


    // ------------------------------------------------------------------
    //  Accessors and mutators.
    // ------------------------------------------------------------------


	/**
	 * @return the persistent object ID for this object.
	 */
    public ObjectID getObjectID() { 
        return (mObjectID); 
    }
	
	
    /**
     * Set the persistent object ID for this object.  The ObjectManager
     * will call this method on any objects which are created when it
     * adds them, so you should never have to call it on a new object.
     */
    void setObjectID(ObjectID objectID) { 
        mObjectID = objectID; 
    }

    
    /**
     * Get the visibility of this object.
     */
    protected Visibility getVisibility() { 
        return (mVisibility); 
    }
    
    
    /**
     * Protected methods to set the visibility of this object.
     */
    protected void setVisibility(Visibility visibility) {
        // Rejecting null here keeps the visibility of a bean non-null at all times.
        if (visibility == null)
            throw new NullPointerException();
        
        mVisibility = visibility;
    }


    /**
     * Return the update count of this object. This is used for optimistic
     * locking purposes so that a user can be sure that the object has
     * not changed out from under them.
     */
    protected int getUpdateCount() { 
        return (mUpdateCount); 
    }


    /**
     * Set the update count.
     */
    protected void setUpdateCount(int updateCount) {
        mUpdateCount = updateCount;
    }

    
    // ------------------------------------------------------------------
    //  clone.
    // ------------------------------------------------------------------
    
    
    /**
     * Clone the object data by making a true clone and then 
     * resetting fields as necessary.
     */
    protected Object getObjectDataClone() throws CloneNotSupportedException {
        // ID, update count, visibility and persistent flag are reset. Saving the copy then treats
        // it as a new, not yet persistent object rather than as the source.
        PersistentBean result = (PersistentBean) clone();
        
        // reset fields which are set by persistence as needed so that
        // the result object can be saved with persistence.
        result.setObjectID(null);
        result.setUpdateCount(0);
        result.setVisibility(Visibility.VISIBLE);
        result.setPersistent(false);   // just	for good measure
        return (result);
    }
    
    
    // ------------------------------------------------------------------
    //  save
    //
    // It is very important that ANY public method which can allocate
    // new persistent objects MUST run inside its own transaction.
    // Otherwise persistent objects can be left visible without being
    // linked to anything ever.
    // ------------------------------------------------------------------
    
    
    /**
     *  Save this object and all the objects in its containment
     *  hierarchy to the database through the RPC services.
     * 
     * @exception  PersistenceManagerException  If there is a problem with
     *   	                                    either the query or the
     *                                          database.
     */
    protected void saveRPC(PersistContext ctx)
        throws PersistenceManagerException, RPCException
    {
        // The result carries the ID, update count and persistent flag assigned by the save.
        // Applying it keeps this in-memory bean in step.
        SaveResult result = getRPCServices().saveObject(this, ctx);
        setSaveResult(result);
    }
    
    
    /**
     *  Save this object and all the objects in its containment
     *  hierarchy to the database. If the save fails, this object
     *  returns to the state that it was at when save() was called.
     * 
     * @exception  PersistenceManagerException  If there is a problem with
     *   	                                    either the query or the
     *                                          database.
     *
     */
    protected final void safeSaveMS(PersistContext ctx) 
        throws PersistenceManagerException {

        // A snapshot is taken before saving. Any exception, checked or unchecked, restores it in
        // the finally block, so a failed save leaves ID, update count and persistent flag as they
        // were.
        SaveResult initialState = createSaveResult();

        boolean success = false;
        try {
            saveMS(ctx);
            success = true;
            
        } finally {
            if (!success) {
                setSaveResult(initialState);
            }
        }
    }
        
        

    /**
     *  Save this object to the database.
     * 
     * @exception  PersistenceManagerException  If there is a problem with
     *   	                                    the database.
     */
    protected void saveMS(PersistContext ctx) 
        throws PersistenceManagerException 
    {
        PersistenceManager.getBeanManager().save(this);
    }
    

    /**
     * Save multiple beans as a batch. To use this, each object in the
     * batch should be derived from PersistentObject but should not
     * be a master for any of the other objects in the batch. Usually
     * this means none of them should be compositors.
     */
    protected static void saveMultipleMS(PersistentBean[] beans)
        throws PersistenceManagerException 
    {
        // Null or empty input does nothing.
        if (beans != null && beans.length > 0)
        {
            // Every snapshot is taken before the batch save. On failure all beans are rolled back,
            // not only the one that failed.
            SaveResult[] initStates = new SaveResult[beans.length];
            for (int i = 0; i < beans.length; i++)
            {
                initStates[i] = beans[i].createSaveResult();
            }
            
            boolean success = false;
            try {
                PersistenceManager.getBeanManager().save(beans);
                success = true;
                
            } finally {
                
                if (!success)
                {
                    for (int i = 0; i < beans.length; i++)
                    {
                        beans[i].setSaveResult(initStates[i]);
                    }
                }
            }
        }
    }

    /**
     * Create a copy of the internal result of a successful save operation.
     */
    protected SaveResult createSaveResult()
        throws PersistenceManagerException
    {
        return new SaveResult(this, true);
    }
    
    /**
     * Set the result associated with a successful save operation into
     * this object.
     */
    protected void setSaveResult(SaveResult saveResult)
        throws PersistenceManagerException
    {
        // Association state is applied only when a bean manager is available; the ID, update count
        // and persistent flag are always applied.
        setObjectID(saveResult.getObjectID());
        setUpdateCount(saveResult.getUpdateCount());
        setPersistent(saveResult.isPersistent());
        if (PersistenceManager.beanManager() != null)
        {
            PersistenceManager.beanManager()
                .setAssociationFromSaveResult(this, saveResult);
        }
    }

    /**
     * Execute the given ReEntrantTransaction, retrying the execute()
     * method up to MAX_RETRIES_DEADLOCK times if a deadlock is
     * detected. If the last attempt still deadlocks, the deadlock
     * exception is rethrown.
     *
     * Since execute() may run more than once, an implementation
     * should not change any member variables of the object as a
     * result of an execution.
     */
    protected static Object retryOnDeadlock(ReEntrantTransaction inTransaction)
        throws PersistenceManagerException
    {
        // Holds the most recent deadlock. Any other exception from execute() propagates at once,
        // without a retry.
        SQLDeadlockException exp = null;

        // Execute until success or max retries reached
        for (int i = 0; i < MAX_RETRIES_DEADLOCK; i++) {
            try {
                // Attempt to complete
                exp = null;
                // Each attempt reruns execute() in full, which is why it must not change member
                // state.
                return inTransaction.execute();
                
            } catch (SQLDeadlockException sde) {

                // Remember exception
                //
                exp = sde;
                
                // Write deadlock detected warning
                //
                if (Logger.isWarnEnabled(PersistentBean.class)) {
                    Logger.warn((new ROXMessage
                                     ("pm.txn.deadlock_detected_recommit")
                                 ).getMessageString(), sde, PersistentBean.class);
                }
            }
        }

        // Re-throw exception if deadlock detected
        //
        if (exp != null) {
            // Write deadlock detected, max trys limit reached error
            //
            if (Logger.isErrorEnabled(PersistentBean.class)) {
                Logger.error((new ROXMessage("pm.txn.deadlock_recommit_abort", 
                                             String.valueOf(MAX_RETRIES_DEADLOCK))
                              ).getMessageString(), exp, PersistentBean.class);
            }
            
            // (Re)Throw exception.
            //
            throw exp;            
        }

        // Reached only if MAX_RETRIES_DEADLOCK is zero or less, since every attempt either returns
        // or records a deadlock.
        return null;
    }
    
    
    /**
     * Increment the given update count and return it. If it has gotten
     * to the maximum value then reset it to 1.
     */
    public static int getNextUpdateCount(int inUpdateCount)
    {
        int nextCount;
        
        // For example, 5 gives 6, and Integer.MAX_VALUE gives 1 instead of overflowing to a
        // negative value. A count of 0, as on new or cloned beans, gives 1.
        if (inUpdateCount < MAX_UPD_COUNT)
            nextCount = inUpdateCount + 1;
        else
            nextCount = MIN_UPD_COUNT;
        
        return nextCount;
    }

    /**
     * Get the proxy services for persistent beans.
     */
    static PersistentBeanManager getRPCServices()
        throws RPCException, PersistenceManagerException
    {
        // Needs PersistentServicesInit to have an initializer set first.
        return PersistentServicesInit.getServices();
    }
    
    
    /**
     * Tells whether this object is persistent
     */
    boolean isPersistent() {
		return (mIsPersistent);
	}
    
    
    /**
     * Notifies us that this object is persistent
     */
    void setPersistent(boolean inIsPersistent) {
		mIsPersistent = inIsPersistent;
	}
    
    
    /**
     * Perform a transaction on the middle tier.
     */
    protected static Object transactMS(Transaction inTxn)
        throws PersistenceManagerException
	{
        return getTransactionManagerMS().transact(inTxn);
	}

    
    /**
	 * Get the transaction manager for managing transactions locally on 
	 * the middle tier.
	 */
	protected static TransactionManager getTransactionManagerMS()
	{
	    return PersistenceManager.getInstance().getTransactionManager();
	}

	
	// ------------------------------------------------------------------
	//  Private members
	// ------------------------------------------------------------------
	

    /**
     * <code>mIsPersistent</code> tells whether this object is persistent
     * in the database.
     */
	private boolean mIsPersistent = false;

}
