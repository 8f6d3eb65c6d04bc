package com.ellebex.util.threads;

/**
 * A checkpoint whose advancement must be manually
 * started when significant work must be accomplished
 * before continuing.
 *
 * <p>This checkpoint works exactly like the automatic
 * checkpoint does, except that when the total is reached,
 * the threads's watch is <b>not</b> released.  Only
 * upon calling the <code>resume()</code> method will the other
 * threads be released.</p>
 *
 * <p>This means that <code>reached()</code> will block
 * until <em>all</em> parties have reached the checkpoint
 * <b>and</b> the checkpoint's <code>resume()</code>
 * method has been called.  The call to <code>resume()</code>
 * does not need to come from that checkpoint, or even from
 * one of its threads.</p>
 */
public class ManualCheckpoint extends AutomaticCheckpoint {
    /**
     * A separate lock from the checkpoint's monitor, so resume() can enter while the completing
     * thread still holds the checkpoint monitor.
     */
    private Object mResume =
        new Object();

    private boolean mCompleted =
        false;

    protected void completed()
        throws InterruptedException
    {
        // Runs in the last arriving thread, which also holds the checkpoint monitor from reached()
        // or release(). mResume.wait() releases only mResume, so other calls to reached(),
        // acquire() and release() block until resume().
        synchronized (mResume) {
            // Set before the hook runs, so isCompleted() reads true from within notifyCompleted().
            mCompleted = true;
            notifyCompleted();
            while (mCompleted) {
                mResume.wait();
            }
        }

        // After resume(), the base class resets the count and wakes the waiting participants.
        super.completed();
    }

    /**
     * This method is called from the same thread as
     * the final thread to reach <code>reached()</code>
     * on for this iteration of the lock, making it
     * quite easy to tell who the culprit is.
     *
     * <p>The default behavior does nothing.  It is
     * only meant as a further tool for
     * synchronization management to the manual checkpoint.</p>
     */
    protected void notifyCompleted()
    {}

    /**
     * Determines whether or not all participants of this
     * checkpoint have reached their marker, and would
     * block waiting for <code>resume()</code> to have
     * been called before continuing.
     */
    public boolean isCompleted() {
        synchronized (mResume) {
            return mCompleted;
        }
    }

    /**
     * Notifies the waiting participant that it may resume
     * processing.  Does nothing if no participant is
     * currently waiting for resumed notification.
     */
    public void resume() {
        synchronized (mResume) {
            // A resume() with nothing waiting is dropped, not remembered for the next round.
            if (mCompleted) {
                mResume.notify();
                // Cleared so a second resume() does nothing until the next completion.
                mCompleted = false;
            }
        }
    }

}
