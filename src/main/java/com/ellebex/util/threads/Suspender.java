package com.ellebex.util.threads;

/**
 * Lets a thread be suspended and resumed.
 */
public class Suspender
{
    //
    // Members
    //
    private boolean mSuspend;

    //
    // Constructors
    //

    /**
     * Constructs the suspender.
     */
    public Suspender()
    {
        mSuspend = false;
    }

    /**
     * Blocks until the thread is allowed to carry on.
     */
    public synchronized void test()
        throws InterruptedException
    {
        // This is a while, not an if: after any wakeup, spurious or from resume, the flag is
        // checked again before the thread carries on.
        while(mSuspend)
        {
            wait();
        }
    }

    /**
     * Indicate that the thread should suspend.  Suspension is at begining of,
     * or during <code>test</code> execution. 
     */
    public synchronized void suspend()
    {
        mSuspend = true;
    }

    /**
     * Indicate that the thread should resume.
     */
    public synchronized void resume()
    {
        if(!mSuspend)
        {
            return;
        }

        // Waiters cannot run until this synchronized method returns, so clearing the flag after
        // notifyAll is still seen.
        notifyAll();
        mSuspend = false;
    }
}
