package com.ellebex.util.threads;

import com.ellebex.util.collections.CollectionUtil;

import java.util.Stack;

/**
 * Implements the ability to pool objects.  This is done by creating a pool 
 * with a counter indicating the maxmimum number of concurrrent pool objects.
 * This provides the ability to store pool objects and grab already created
 * pool objects.
 * 
 *
 */
public class Pool implements Resource
{
    //
    // Members
    //

    /**
     * Stack of pool items.
     */
    private Stack mItems = new Stack();

    /**
     * Maximum number of pool item objects.
     */
    private int mMaxCount;

    /**
     * Current count of the number of pool item objects.
     */
    private int mCount;

    /**
     * Creator for pool items.
     */
    private PoolItemCreator mCreator;


    //
    // Constructors
    //

    /**
     * Constructor, uses a PoolItemCreator instead of preallocating the memory.
     *
     * @param   aCreator The creator that creates the pool objects.
     * @param   aMaxCount The maximum number of objects.
     */
    public Pool(PoolItemCreator aCreator, int aMaxCount)
    {
        // No items are created here. acquire creates them lazily, so at most aMaxCount exist at
        // once. With a maximum of zero or less, every acquire waits until some release lowers the
        // count.
        mCreator = aCreator;
        mMaxCount = aMaxCount;
    }

    /**
     * Constructor, uses the given preallocated pool items.
     *
     * @param   aItems The pool objects; their number is the maximum count.
     */
    public Pool(PoolItem[] aItems)
    {
        // No creator is set here, so the given items are the only supply and their number is the
        // cap.
        CollectionUtil.map(aItems, mItems);
        mMaxCount = mItems.size();
    }


    //
    // Methods
    //

    /**
     * Acquire a pool item implementing PoolItem as defined by the Resource
     * method.
     *
     * @return  An acquired object.
     *
     * @exception   Exception if unable to acquire a resource from this pool
     * whithin the exception interface.
     */
    public synchronized Object acquire()
        throws Exception
    {
        PoolItem pooled = null;

        // always wait until there is a resource we can use
        while(mCount >= mMaxCount)
        {
            wait();
        }
        // The slot is reserved before the item is created and given back below if creation fails.
        // Otherwise a failing creator would shrink the pool for good.
        mCount++;

        // check if we have a resource already created
        if(mItems.size() > 0)
        {
            pooled = (PoolItem)mItems.pop();
        }
        else
        {
            // create a new item
            try
            {
                pooled = mCreator.create();
            }
            catch(Exception ex)
            {
                // Undo the reservation before rethrowing so the count again matches the items
                // handed out.
                mCount--;
                throw ex;
            }
        }

        return pooled;
    }

    /**
     * Release a resource back to the pool.  It is required that the acquired
     * parameter be a PoolItem acquired from this pool with the acquire 
     * function.
     *
     * @param   aO an Object.
     *
     * @exception   Exception 
     */
    public synchronized void release(Object aO)
        throws Exception
    {
        // only put the item back if it could be reset, but always
        // free the slot
        boolean added = false;
        // An item whose reset throws is dropped instead of reused. With a creator its slot is still
        // freed, so a later acquire creates a replacement; without one the pool shrinks by one. A
        // non-PoolItem argument throws ClassCastException here.
        try
        {
            // ask the pool item to reset itself
            PoolItem releasing = (PoolItem)aO;
            releasing.reset();

            added = true;
        }
        finally
        {
            if(added)
            {
                // put back on the stack
                mItems.push(aO);
            }
            else if(mCreator == null)
            {
                mMaxCount--;
            }

            // The woken waiter cannot run until this synchronized method returns. By then mCount
            // has already dropped, so these two lines may run in either order.
            notify();
            mCount--;
        }
    }
}
