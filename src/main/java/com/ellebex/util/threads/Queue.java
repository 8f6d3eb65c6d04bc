package com.ellebex.util.threads;

import com.ellebex.util.locks.DeadlockException;
import com.ellebex.util.locks.LockableBase;

/**
 * One registers a Queue with the manager.
 *
 * Threads can then 'acquire' the queue only when they are at the top of the
 * waiting list.  Deadlock can be detected.
 *  
 *
 */
public abstract class Queue
    extends LockableBase
    implements Resource
{
    // 
    // Inner Classes
    //

    /**
     * Internal object representing a thread's ticket.
     */
    static class Ticket
    {
        /**
         * Numbers come from the queue's serial counter, so they rise in order of arrival within
         * one queue.
         */
        private Integer mNumber;
        private Thread  mCreator;
        private long    mTimeCreated;
        
        /**
         * Creates the ticket.
         *
         * @param   pNumber Number of ticket to represent.
         */    
        Ticket(int pNumber)
        {
            // Boxed once, so acquire can return it as its Object result.
            mNumber = new Integer(pNumber);
            // The creator is always the thread inside acquire, since acquire builds the ticket.
            mCreator = Thread.currentThread();
            mTimeCreated = System.currentTimeMillis();
        }

        /**
         * Gets the ticket number.
         *
         * @return  the queue number.
         */
        Integer getNumber()
        {
            return mNumber;
        }
        
        /**
         * Gets the thread that acquired this ticket.
         *
         * @return  thread that created this ticket.
         */
        Thread getCreator()
        {
            return mCreator;
        }
        
        /**
         * Gets the time this ticket was created.
         *
         * @return  creation time in milliseconds.
         */
        long getTimeCreated()
        {
            return mTimeCreated;
        }
        
        /**
         * Gets a string representation for this ticket.
         *
         * @return  the representation.
         */
        public String toString()
        {
            StringBuffer result = new StringBuffer();

            result.append('(');
            result.append(getNumber());
            result.append(',');
            result.append(getCreator().getName());
            result.append(',');
            result.append(getTimeCreated());
            result.append(')');

            return result.toString();
        }
    }
    
    // 
    // Member Fields
    //

    /** The detector that will be used for the queue. */
    private DeadlockDetector mDetector;
    /** Name of resource for debugging purposes. */
    private String  mName;
    /** Used to dispense numbers. */
    private int     mSerial;
    /** Maximum number of threads that can hold resource. */
    private int     mMaxCount;
    /** Number of threads that hold the resource. */
    private int     mCount;


    // 
    // Constructors
    //

    /** 
     * Constructs a Queue with the given name.
     *
     * @param pDetector Handles detecting deadlocks.
     * @param   name    Name of resource for debugging purposes.
     */
    protected Queue(DeadlockDetector pDetector,
                    String name)
    {
        // Queues built with an explicit detector are always exclusive: one holder at a time.
        mName = name;
        mMaxCount = 1;
        mDetector = pDetector;
    }

    /** 
     * Constructs a Queue with the given name.
     *
     * @param   maxCount  the maximum number of threads that can
     * hold the resource at the same time.
     * @param   name   Name of resource for debugging purposes.
     */
    protected Queue(int maxCount, String name)
    {
        mName = name;
        mMaxCount = maxCount;
        // Without a given detector, an IdleDetector is used.
        mDetector = new IdleDetector();
    }

    //
    // Protected Methods
    //

    /**
     * Adds the given ticket to the queue.
     *
     * @param   pTicket The ticket to add.
     */
    protected abstract void add(Queue.Ticket pTicket);

    /**
     * Removes the given ticket from the queue.
     *
     * @param   pTicket The ticket to remove.
     */
    protected abstract void remove(Queue.Ticket pTicket);

    /**
     * Tries to peek at the given ticket in the queue.
     *
     * @param   pTicket The ticket to use.
     * @param   pMaxCount   Maximum number of reads to examine.
     *
     * @return  true if within the first maxCount reads can peek.
     */
    protected abstract boolean peek(Queue.Ticket pTicket,
                        int pMaxCount);


    //
    // Public Methods
    //

    /**
     * Acquires the resource.  Will block until you have a chance to
     * acquire it.
     *
     * @return  the number of the ticket that acquired the resource.
     */
    public synchronized Object acquire()
        throws DeadlockException,
               InterruptedException
    {

        // The detector hears of the wait before the ticket is queued. Both exits below call
        // dequeued exactly once to balance this call.
        mDetector.enqueued(this);

        // create the tickets and add at bottom of queue
        Ticket ticket = new Ticket(mSerial++);
        // Ticket numbers come from mSerial, an int that wraps to negative after Integer.MAX_VALUE
        // tickets.
        add(ticket);
         
        // while we can't run, wait for another thread to notify of a resource
        // change
        for(;;)
        {
            // The count check comes first so the peek window is always at least one. With 2
            // allowed and 2 held, nobody peeks.
            if(mCount < mMaxCount && 
                peek(ticket, mMaxCount - mCount))
            {
                // our turn, so ...
                
                // remove the ticket
                remove(ticket);
                // Order: leave the queue, report dequeued, take a slot, then report acquired.
                mDetector.dequeued(this);

                // allocate the handle
                mCount++;

                mDetector.acquired(this);

                // we don't need to notify, if we are using the resource
                // why should some other thread have their turn!?
                return ticket.getNumber();
            }

            // wait releases the monitor so release can run. Any wakeup, spurious or not, repeats
            // the test above.
            try
            {
                wait();
            }
            catch(InterruptedException ex)
            {
                // the request that we were waiting for will be cancelled
                remove(ticket);
                // An interrupted waiter drops its ticket and balances enqueued, so no stale ticket
                // stays ahead of others in the queue.
                mDetector.dequeued(this);
                throw ex;
            }
        }
    }

    /**
     * Release a resource that we had control of.
     *
     * @param   anO An object, used to return the object acquired ([the return
     * of the aquire() method]), and just ignored.
     */
    public synchronized void release(Object anO)
    {
        // Nothing checks that the caller holds the queue, so each acquire must be paired with
        // exactly one release.
        mDetector.released(this);
        mCount--;
        // notifyAll, not notify: which waiter may go depends on its ticket's place, and a single
        // wakeup could pick one that has to keep waiting.
        notifyAll();
    }

    /**
     * Gets the name of the resource.
     *
     * @return  the name.
     */
    public String getName()
    {
        return mName;
    }

    /**
     * Gets the name of this resource.
     *
     * @return  the name, or the default representation if there is none.
     */
    public String toString()
    {
        // A null name falls back to Object's default text.
        return ((getName() == null) ? super.toString() : getName());
    }
}
