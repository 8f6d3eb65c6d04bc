package com.ellebex.util.threads;

import com.ellebex.util.locks.LockerBase;

/**
 * An implementation of Locker that can be returned from the Queue
 * lock method to indicate that the current thread has locked the queue.
 * 
 *
 */
public class QueueLocker
    extends LockerBase
{
    //
    // Member Fields
    //

    /**
     * Thread that locked.
     */
    private Thread mThread;


    //
    // Constructors
    //

    /**
     * Creates a new QueueLocker.
     *
     * @param   thread  thread that locked the queue.
     */
    public QueueLocker(Thread thread)
    {
        // The thread is stored as given. toString calls getName on it, so a null thread makes
        // toString throw.
        mThread = thread;
    }


    //
    // Methods
    //

    /**
     * Gets the thread that locked the resource.
     *
     * @return  locker thread.
     */
    public Thread getThread()
    {
        return mThread;
    }

    /**
     * Gets the content of this locker.
     *
     * @return  the thread's name.
     */
    public String toString()
    {
        return getThread().getName();
    }
}
