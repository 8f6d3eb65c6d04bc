package com.ellebex.util.threads;

/**
 * Allows a thread to be associated with a prioity used as a
 * criteria when choosing which thread should get a
 * <code>PriorityResource</code>.
 *
 * <p>Note that the smaller the priority number, the higher the
 * priority.
 *  
 *
 */
public interface PrioritizedThread
{
    /**
     * Gets the priority for this thread.
     *
     * @return  priority, smaller number = higher priority.
     *
     */
    public int getQueuePriority();
}
