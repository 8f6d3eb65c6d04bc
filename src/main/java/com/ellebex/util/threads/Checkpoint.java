package com.ellebex.util.threads;

/**
 * A waypoint reached at specific points in time after which
 * several threads can continue on.  This point is typically
 * used to force other threads to wait until all threads
 * have reached the same place, and then all waiting threads
 * are allowed to continue at the same time.
 *
 * <p>A <code>reached()</code> call lets another thread continue,
 * or registers the current thread as having reached the checkpoint,
 * if nobody is waiting.</p>
 */
public interface Checkpoint extends Resource {
    /**
     * Signal the checkpoint that this thread has reached it.
     * The behavior then depends on the implementation.
     */
    public void reached() throws InterruptedException;
}
