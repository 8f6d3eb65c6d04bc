package com.ellebex.util.threads;

import com.ellebex.util.locks.DeadlockException;
import com.ellebex.util.locks.LockManager;

/**
 * Detects deadlocks while you wait, aborting the
 * current thread if you actually do deadlock.
 *
 * <p>ActiveDetector implements EventListener so
 * it can clean up a thread's state when that
 * thread terminates, and to make sure a new thread
 * with the same identity doesn't inherit existing
 * state.  For this reason, broadcasters that use
 * ActiveDetectors must also notify their listeners
 * when contexts end.</p>
 */
public class ActiveDetector implements DeadlockDetector, RunnableContext.EventListener {
    /**
     * All LockManager calls happen under this detector's monitor, because every public method is
     * synchronized.
     */
    private LockManager mManager =
        new LockManager();

    /**
     * Holds one QueueLocker per thread, created on first use.
     */
    private ThreadLocal mLockers =
        new ThreadLocal();

    private QueueLocker getLocker() {
        QueueLocker l = (QueueLocker) mLockers.get();

        if (l == null) {
            Thread t =
                Thread.currentThread();

            l =
                new QueueLocker(t);

            // Only ContextThreads register for the ended() callback. Lockers of other threads are
            // never destroyed by this detector.
            if (t instanceof ContextThread) {
                ((ContextThread) t).getContext().addListener(
                    this);
            }

            mLockers.set(l);
        }

        return l;
    }

    /**
     * Destroys the locker of the thread making the call. It must be called on the thread whose
     * context ended.
     */
    public synchronized void ended(RunnableContext context) {
        getLocker().destroy();
    }

    public synchronized void acquired(Queue queue) {
        mManager.acquired(getLocker(), queue);
    }

    public synchronized void released(Queue queue) {
        mManager.released(queue);
    }

    public synchronized void enqueued(Queue queue)
        throws DeadlockException
    {
        mManager.enqueued(getLocker(), queue);
    }

    public synchronized void dequeued(Queue queue) {
        // The queue argument is not used. The manager tracks waiting per locker.
        mManager.dequeued(getLocker());
    }

    /**
     * Determine if this detector is currently involved in
     * any locks or queueing.
     */
    public synchronized boolean isEmpty() {
        return mManager.isEmpty();
    }
}
