package com.ellebex.util.threads;

/**
 * A checkpoint that automatically advances when all threads
 * participating in the checkpoint have either reached
 * the checkpoint, or have released.
 *
 * <p>This is actually a count checkpoint.  Each time
 * <code>acquire()</code> is called, the total number of
 * threads is incremented by one.  Each time <code>release()</code>
 * is called, the total is decremented.  Each time <code>reached()</code>
 * is called, the count of threads that reached it is incremented.
 * When that count equals the total, <code>completed()</code> is
 * called.  </p>
 */
public class AutomaticCheckpoint implements Checkpoint {
    /**
     * mTotal counts current participants. mCount counts arrivals in the current round.
     */
    private int mTotal;
    private int mCount;
    private int mRound;

    /**
     * Called each time the checkpoint reaches its total
     * count.  Resets the count and wakes up all waiting
     * threads.
     */
    protected void completed()
        throws InterruptedException
    {
        // Callers hold this object's monitor, which notifyAll() requires.
        mCount = 0;
        mRound++;
        notifyAll();
    }

    public synchronized void reached()
        throws InterruptedException
    {
        mCount++;

        // The last arrival does not wait; it releases the others. With a total of 3, the first two
        // wait and the third completes the round.
        if (mCount == mTotal) {
            completed();
        }
        else {
            int round = mRound;
            while (round == mRound) {
                wait();
            }
        }
    }

    /**
     * Unlike other resources, checkpoints do not need the
     * thread to hold onto anything.
     */
    public synchronized Object acquire() {
        // Nothing is held, so null is returned. release() ignores its item.
        mTotal++;
        return null;
    }

    public synchronized void release(Object item)
        throws InterruptedException
    {
        mTotal--;
        // A release can finish a round. With a total of 3 and 2 waiting, one release makes the
        // total 2, equal to the count. The mTotal > 0 test skips completion when the last
        // participant leaves with nobody waiting.
        if (mCount == mTotal && mTotal > 0) {
            completed();
        }
    }
}
