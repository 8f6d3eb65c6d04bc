package com.ellebex.util.threads;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * A class to monitor and timeout a set of Threads.  This monitor has
 * the interesting property of throttling an unknown number of threads
 * within some known limit.  Essentially it takes a predicted
 * load of threads, and gradually starts them until they have all
 * been started.<p>
 *
 * It is possible for this class to have more threads alive than the limit
 * if and only if there are already enough running threads added
 * to it.  This class does not
 * support suspend/restart on the threads.  It does <i>not</i> do any
 * kind of pooling for system
 * threads.  It will start threads when they are needed and stop them
 * as required.
 */
public class ThrottleMonitor {

    /**
     * mQueue holds threads not yet started, mAlive started threads not yet seen dead, and mStarted
     * every thread started or added while running, kept for join().
     */
    private ThreadQueue mQueue;
    private LinkedList  mAlive = new LinkedList();
    private Vector      mStarted = new Vector();

    /**
     * create a thread monitor.  
     */
    public ThrottleMonitor() {
        mQueue = new ThreadQueue();
    }

    /**
     * create a thread monitor with a given thread priority map.
     *
     * @see ThreadQueue#ThreadQueue(PriorityMap)
     */
    public ThrottleMonitor(PriorityMap map) {
        mQueue = new ThreadQueue(map);
    }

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
     * Add a thread to this monitor.  Threads that were already started
     * are tracked as started; others are queued and are not touched
     * until the monitor starts them.
     *
     * @param t the thread.  This may be <i>any</i> thread.
     */
    public void addThread(Thread t) {
        // A running thread skips the queue and counts against the throttle at once; this is how
        // more threads than the limit can be alive.
        if (t.getState() != Thread.State.NEW) {
            mStarted.addElement(t);
            mAlive.add(t);
        } else {
            mQueue.add(t, null);
        }
    }

    /**
     * Monitors the threads that were added to it.  If they
     * succesfully complete, this will return immediately.<p>
     *
     * @param timeout the overall time to wait.
     * @param pulse the time to check to see if the threads are alive.
     * @param throttle the number of threads to allow to be alive at
     * any one time.
     * @return the names of the timed-out threads, including queued threads
     * that were never started.  This will be empty
     * if no threads timed out.
     * @exception InterruptedException if this thread gets interrupted
     */
    public String[]monitor(long timeout, long pulse, int throttle)
    throws InterruptedException {
        // Deadline is fixed at the call; a timeout of zero or less skips the loop and reports
        // every queued thread unstarted.
        long        end   = System.currentTimeMillis() + timeout;

        while (System.currentTimeMillis() < end) {
            int alive = 0;
            // Finished threads are dropped here so they stop counting against the throttle.
            for (Iterator i = mAlive.iterator(); i.hasNext(); ) {
                if (((Thread)i.next()).isAlive()) {
                    alive++;
                } else {
                    i.remove();
                }
            }

            // Success needs both nothing running and nothing left to start.
            if (alive == 0 && mQueue.size() == 0) {
                // success -- none are alive.
                return new String[0];
            }

            // Free slots, capped by what is queued; e.g. throttle 3, 1 alive, 5 queued starts 2.
            // If alive reaches the throttle the value is zero or less and nothing starts.
            int start = Math.min(mQueue.size(),
                                 throttle - alive);
            while (start > 0) {
                // Threads start in queue priority order and join() will also wait for them.
                Thread t = mQueue.remove().getThread();
                t.start();
                mStarted.addElement(t);
                mAlive.add(t);
                start--;
            }
            // Sleeping after starting gives new threads a full pulse before the next count.
            Thread.sleep(pulse);
        }
        // On timeout, running threads are named and stopped; queued threads are named but never
        // started.
        Vector v = new Vector();
        for (Iterator i = mAlive.iterator(); i.hasNext(); ) {
            Thread t = (Thread)i.next();
            if (t.isAlive()) {
                v.addElement(t.getName());
                stopThread(t);
            }
        }
        for (Iterator i = mQueue.iterator(); i.hasNext(); ) {
            v.addElement(((ThreadQueue.Entry)i.next()).getThread().getName());
        }

        return (String[])CollectionUtil.mapClass(v, String[].class);
    }

    /**
     * Join with all of the threads started by this monitor, one after
     * the other, using {@link Thread#join}.  This includes threads that
     * were already running when passed to {@link #addThread}.<p>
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
        // Also waits for threads that monitor() stopped, until they actually exit.
        for (Enumeration e = mStarted.elements(); e.hasMoreElements(); ) {
            ((Thread)e.nextElement()).join();
        }
    }
}
