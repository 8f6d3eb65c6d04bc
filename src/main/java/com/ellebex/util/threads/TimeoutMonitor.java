package com.ellebex.util.threads;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A class to monitor and timeout a set of Threads.  This monitor does
 * not properly close down the threads.  It will stop threads through
 * interrupts, which suggests that your monitored threads
 * need to properly handle <i>all</i> interrupts.<p>
 *
 * This class does not support suspend/restart on
 * the threads.  It does not start the threads itself.
 *
 * @see Uninterruptible
 * @see SafeThread
 * @see ThrottleMonitor
 *
 */
public class TimeoutMonitor {

    /**
     * Threads are never removed, so every sweep and join() covers all threads ever added.
     */
    private Vector mThreads = new Vector();

    /**
     * Stops a thread.  The default
     * implementation interrupts the thread and logs it at debug level.
     * If your application needs a more careful way of stopping its
     * threads, override this method.  You need
     * to be able to release all locks on any non-accessible
     * resources before you do this.
     */
    protected void stopThread(Thread t) {
        SafeThread.interruptSafe(t);

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Interrupted thread: '" +
                         t.getName() + "'", this);
        }
    }
        
    /**
     * Add a thread to this monitor.
     */
    public void addThread(Thread t) {
        mThreads.addElement(t);
    }

    /**
     * Adds all threads from a thread group to this monitor.
     */
    public void addThreadGroup(ThreadGroup tg) {
        // activeCount() is only an estimate; enumerate() may fill fewer slots, so the first null
        // slot ends the copy.
        Thread[] threads = new Thread[tg.activeCount()];
        tg.enumerate(threads);
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] == null) {
                return;
            }
            addThread(threads[i]);
        }
    }        

    /**
     * Monitors the threads that were added to it.  If they
     * succesfully complete, this will return immediately.<p>
     *
     * @param timeout the overall time to wait.
     * @param pulse the time to check to see if the threads are alive.
     * @return the names of the timed-out threads.  This will be empty
     * if no threads timed out.
     * @exception InterruptedException if this thread gets interrupted
     */
    public String[]monitor(long timeout, long pulse)
    throws InterruptedException {
        // Deadline is fixed at the call; a timeout of zero or less goes straight to stopping
        // whatever is alive.
        long        end   = System.currentTimeMillis() + timeout;

        while (System.currentTimeMillis() < end) {
            // Sleeps before the first check, so even finished threads cost at least one pulse.
            Thread.sleep(pulse);
            boolean alive = false;
            // One live thread is enough to keep waiting.
            for (Enumeration e = mThreads.elements(); e.hasMoreElements(); ) {
                if (((Thread)e.nextElement()).isAlive()) {
                    alive = true;
                    break;
                }
            }
            if (!alive) {
                // success -- none are alive.
                return new String[0];
            }
        }
        // A thread that finished during the last sleep is neither named nor stopped.
        Vector v = new Vector();
        for (Enumeration e = mThreads.elements(); e.hasMoreElements(); ) {
            Thread t = (Thread)e.nextElement();
            if (t.isAlive()) {
                v.addElement(t.getName());
                stopThread(t);
            }
        }

        return (String[])CollectionUtil.mapClass(v, String[].class);
    }

    /**
     * Join with all of the threads added to this monitor, one after
     * the other, using {@link Thread#join}.<p>
     *
     * It is important to note that the monitored threads
     * may have thrown an exception in their execution --
     * this method may return relatively quickly in that case.  Do
     * <b>not</b> blindly assume the thread actually succeeded.
     *
     * @exception InterruptedException if the thread that calls
     * {@link #join}
     * is itself interrupted.
     */
    public void join()
    throws InterruptedException {
        // Joins in the order threads were added.
        for (Enumeration e = mThreads.elements(); e.hasMoreElements(); ) {
            ((Thread)e.nextElement()).join();
        }
    }
}
