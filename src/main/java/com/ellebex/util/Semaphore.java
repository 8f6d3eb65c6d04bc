package com.ellebex.util;

/**
 * Implementation of a classic synchronization object - Dijkstra's Semaphore.
 * The semaphore behaves exactly as you would expect for a readers/writers model.
 * It provides two methods: P() and V().  These are Dijkstra's names for these
 * methods -- you may know these methods by other names (the stereotypical
 * "enter()" and "leave()" is one set that comes to mind).  Semaphores can be
 * considered a abstraction over Object.wait()/Object.notify() - they attach
 * with notifies and waits with semaphore values.
 *
 */
public class Semaphore
{
    /**
     * mWaitCount counts threads blocked in P(); mNotifyCount counts notifications V() has issued
     * that no waiter has consumed yet.
     */
    private int mValue;
    private int mWaitCount;
    private int mNotifyCount;


    /**
     * Initialize semaphore to zero.
     */
    public Semaphore() {
        mValue = 0;
        mWaitCount = 0;
        mNotifyCount = 0;
    }

    /**
     * Instantiate a semaphore to a specific value.
     *
     * @param initialValue initialize semaphore value.
     */
    public Semaphore(int initialValue) {
        mValue = initialValue;
        mWaitCount = 0;
        mNotifyCount = 0;
    }

    /**
     * P() can be considered the general operation to lock, i.e. to provide
     * exclusive access to some shared resource.  Basically, P() is a test (on
     * the semaphore, to test against zero), and lock.  P() will wait if
     * no value is available, and will decrement the current value.
     */
    synchronized public void P() throws InterruptedException {
        // Compared against mWaitCount rather than zero, so a newcomer cannot take a unit already
        // promised to a notified thread that has not yet reacquired the monitor.
        if (mValue <= mWaitCount) {
            // then wait
            mWaitCount++;
            try {
                // Looping guards against spurious wakeups: a thread leaves only once some V() has
                // counted a notification for it.
                do {
                    wait();
                } while (mNotifyCount == 0);
            } catch (InterruptedException ex) {
                // can't be sure notify() wasn't called in addition to the interrupt
                // -- guarantee that some other thread wakes up
                notify();
                throw ex;
            } finally {
                // Done in finally so the wait count stays right on interrupt as well; the
                // notification is consumed only on a normal wakeup.
                mWaitCount--;
            }
            mNotifyCount--;
        } else if (mNotifyCount > mWaitCount) {
            // then no possible threads can wake up for this notify
            // since there aren't enough threads in wait() to absorb the
            // extra notifications.
            mNotifyCount--;
        }
        // Runs on every path, so mValue is the count of units left once this thread has taken one.
        mValue--;
    }


    /**
     * V() can be considered the general operation to unlock (the reverse of
     * P(), where we consider P() to be the locking operation), i.e. to relinquish
     * exclusive access to some shared resource.  Basically, V() increments
     * the semaphore value.  V() will not notify if the semaphore value is
     * still not positive, since generally that will result in no access to shared
     * resources, and hence the threaded assumtion is that there isn't any need
     * to wake up threads anyway (they're all still waiting for the same shared
     * resources that still aren't available).
     */
    synchronized public void V() {
        mValue++;
        // With a negative start value no waiter is released until mValue rises above zero;
        // starting at -2, the third V() is the first that can wake one.
        if (mValue > 0) {
            // At most one outstanding notification per waiting thread; further V() calls only
            // raise mValue.
            if (mWaitCount > mNotifyCount) {
                mNotifyCount++;
                notify();
            }
        }
    }

    /**
     * For instrumentation purposes, get the current semaphore value.
     *
     * @return current semaphore value
     */
    synchronized public int getValue() {
        return mValue;
    }

    /**
     * For instrumentation/debugging purposes, return a string containing the
     * current semaphore values -- current value, and wait and notify counts.
     *
     * @return a descriptive string representing the current semaphore.
     */
    synchronized public String toString()
    {
        return "Semaphore(" + mValue +
               ", wc: " + mWaitCount +
               ", nc: " + mNotifyCount + ")";
    }

};
