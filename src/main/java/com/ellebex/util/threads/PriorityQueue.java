package com.ellebex.util.threads;

/**
 * Granting threads can be prioritized by implementing the PrioritizedThread
 * interface and setting threads to use a prioritized queue.
 *
 *  
 *
 */
public class PriorityQueue
    extends Queue
{
    // 
    // Member Fields
    //

    /**
     * The thread queue for prioritized references.
     */
    private ThreadQueue mQueue;
    
        
    // 
    // Constructors
    //

    /** 
     * Constructs a PriorityQueue with the given name.
     *
     * @param pDetector Handles detecting deadlocks.
     * @param   pName   Name of resource for debugging purposes.
     */
    public PriorityQueue(DeadlockDetector pDetector,
                         String pName)
    {
        // This path keeps Queue's fixed maximum of one holder and uses the given detector.
        super(pDetector, pName);
        mQueue = new ThreadQueue();
    }

    /** 
     * Constructs a PriorityQueue with the given name using
     * the given priority map.
     *
     * @param   pDetector   Handles detecting deadlocks.
     * @param   pMap        Map used to prioritize threads.
     * @param   pName       Name of resource for debugging purposes.
     */
    public PriorityQueue(DeadlockDetector pDetector,
                         PriorityMap pMap,
                         String pName)
    {
        // Same as above, but the given map supplies each thread's priority.
        super(pDetector, pName);
        mQueue = new ThreadQueue(pMap);
    }

    /** 
     * Constructs a PriorityQueue with the given name.
     *
     * @param   maxCount  the maximum number of threads that can
     *        hold the resource at the same time.
     * @param   name      Name of resource for debugging purposes.
     */
    public PriorityQueue(int maxCount, String name)
            {
        // This path lets Queue install an IdleDetector and allow maxCount holders.
        super(maxCount, name);
        mQueue = new ThreadQueue();
    }

    /** 
     * Constructs a PriorityQueue with the given name using
     * the given priority map.
     *
     * @param   maxCount  the maximum number of threads that can
     *        hold the resource at the same time.
     * @param   pMap      Map used to prioritize threads.
     * @param   name      Name of resource for debugging purposes.
     */
    public PriorityQueue(int maxCount, PriorityMap pMap, String name)
            {
        super(maxCount, name);
        mQueue = new ThreadQueue(pMap);        
    }

    //
    // Protected Methods
    //

   
    /**
     * Adds the given ticket to the queue.
     *
     * @param   pTicket The ticket to add.
     */
    protected void add(Queue.Ticket pTicket)
    {
        // The entry is keyed by the thread that created the ticket, which is the thread blocked in
        // acquire.
        mQueue.add(pTicket.getCreator(), pTicket);
    }

    /**
     * Removes the given ticket from the queue.
     *
     * @param   pTicket The ticket to remove.
     */
    protected void remove(Queue.Ticket pTicket)
    {
        // Queue.acquire calls this while holding this queue's monitor, either when the ticket wins
        // or when its wait is interrupted.
        mQueue.remove(pTicket);
    }
    
    /**
     * Tries to peek at the given ticket in the queue.
     *
     * @param   pTicket The ticket to use.
     * @param   pMaxCount   Maximum number of reads to examine.
     *
     * @return  true if within the first maxCount reads can peek.
     */
    protected boolean peek(Queue.Ticket pTicket,
                           int pMaxCount)
    {
        // The window is the number of free slots. For example, 3 allowed and 1 held gives 2, so a
        // ticket among the first two may proceed.
        return mQueue.peek(pTicket, pMaxCount);
    }    


    //
    // Public Methods
    //

    /**
     * Returns the content of this resource.
     *
     * @return  names of threads.
     */
    public String toString() {

        // For example, a queue named "db" prints "db:" followed by the waiting tickets.
        return super.toString() + ":" + mQueue.toString();
    }
}
