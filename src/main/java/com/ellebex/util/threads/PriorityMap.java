package com.ellebex.util.threads;

/**
 * Provides a way to determine the priority for threads.
 *
 *  @see PrioritizedThread
 *  @see PriorityQueue
 *  
 *
 */
public interface PriorityMap
{
    /**
     * Constant returned by <code>getQueuePriority</code> to indicate
     * a thread has not been prioritized.
     */
    public static final int UNPRIORITIZED = -1;
    
    /**
     * Gets the priority for the given thread.
     *
     * @param   pThread Thread to get priority for.
     *
     * @return  priority, smaller number = higher priority.
     *          Return UNPRIORITIZED if unknown.
     */
    public int getQueuePriority(Thread pThread);

}
