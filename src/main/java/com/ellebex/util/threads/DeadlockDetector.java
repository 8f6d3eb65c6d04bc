package com.ellebex.util.threads;

import com.ellebex.util.locks.DeadlockException;

/**
 * A wrapper around synchronization methods which
 * monitors a synchronization of some sort, and
 * can check for thrown DeadlockExceptions.
 */
public interface DeadlockDetector {
    /**
     * Registers the fact that the current thread has
     * acquired the lock/queue.
     */
    public void acquired(Queue queue);

    /**
     * Registers the fact that the lock/queue has
     * been released.
     */
    public void released(Queue queue);

    /**
     * Registers the fact that the current thread will
     * block waiting for the lock/queue.  Throws DeadlockException
     * if a deadlock would be caused.
     */
    public void enqueued(Queue queue)
        throws DeadlockException;

    /**
     * Registers the fact that the current thread has
     * stopped blocking, for whatever reason.
     */
    public void dequeued(Queue queue);
}
