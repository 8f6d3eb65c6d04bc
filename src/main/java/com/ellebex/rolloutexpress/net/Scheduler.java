package com.ellebex.rolloutexpress.net;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threadpool.NoMoreThreads;
import com.ellebex.util.threads.SafeThread;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Purpose:      This is a scheduler class.  Anyone who wants to schedule any tasks to
 * be done asynchronously, can use this class.
 *
 */
public final class Scheduler extends SafeThread
{
    /** Constructor. */
    Scheduler(NetSubsystem nss) throws ConfigurationException {
        super("Scheduler");
        // Daemon, so a running scheduler does not keep the JVM from exiting.
        setDaemon(true);
        netSubsystem = nss;
        // Tick length in milliseconds; every task period is a whole number of ticks.
        LEAST_COUNT  = nss.getConfigSchedulerLeastCount();
    }

    /**
     * Schedules a task to be done asynchronously at the given frequency.
     * The given task's <CODE>run()</CODE> method will be called at the
     * frequency.  The run() should be short enough.  The <code>freq</code>
     * must of least value 1, anything less, a <code>IllegalArgumentException</code>
     * will be thrown.
     */
    public void scheduleTask(Runnable task, int freq) throws IllegalArgumentException
    {
        // the freq equals number of LEAST_COUNTs
        addTask(task, freq);
    }

    private void addTask(Runnable task, int leastCountMultiple) throws IllegalArgumentException
    {
        // A period below one tick is rejected; freq 1 runs the task on every tick.
        if (leastCountMultiple < 1) {
          throw new IllegalArgumentException("Illegal frequency:" + leastCountMultiple);
        }

        if (task == null) {
          throw new IllegalArgumentException("Null task");
        }

        Task t = new Task(task, leastCountMultiple);
        // Guarded because run() iterates this list on the scheduler thread while other threads add
        // tasks.
        synchronized (tasks) {
          tasks.add(t);
        }
    }

    /**
     * Returns string representation.
     */
    public String toString() {
        synchronized (tasks) {
          return getClass().getName() + ":tasks" + tasks;
        }
    }

    /**
     * Runs the thread.
     */
    public void run() {
       while (isShutdown == false) {
          try {
            // Sleeping before the first pass means a new task first runs only after its full
            // period.
            Thread.sleep(LEAST_COUNT);

            //iterate and run the tasks that are in queue
            Task task;
            Iterator iter;
            synchronized (tasks) {
              iter = tasks.iterator();
              while (iter.hasNext()) {
                  task = (Task)iter.next();

                  // Counts down from frequency; at zero it resets and starts the task. With
                  // LEAST_COUNT 500 and freq 4, the task starts about every 2000 ms.
                  if (--task.currentCount < 1) { //got to run the task
                    //reset the current count
                    task.currentCount = task.frequency;
                    // Handed to the net subsystem thread pool rather than run on this thread.
                    runTask(task.task); //execute the task
                  }
               }
            }
          } catch (InterruptedException ie) {
            // shutdown() sets the flag before interrupting, so an interrupt seen with the flag set
            // ends the thread. Any other interrupt is logged and the loop continues.
            if (isShutdown) { //shut down
              return;
            }

            if (Logger.isWarnEnabled(this))
              Logger.warn("Unexpected exception when sleeping", ie, this);
          }
       }
    }

    /**
     * Shuts down the scheduler thread.
     */
    public void shutdown() {
        this.isShutdown = true;
        interruptSafe();
    }

    //runs the given task
    private void runTask(Runnable task)
    {
        try {
          if (Logger.isDebugEnabled(this))
            Logger.debug("Running task:" + task, this);
          netSubsystem.getThreadPool().start(task);
        } catch (NoMoreThreads nmt) {
          if (Logger.isWarnEnabled(this))
              Logger.warn("Error executing scheduled task:" + task, nmt, this);
        }
    }

    //the task object
    private static class Task
    {
      final Runnable task;
      final int frequency;
      private int currentCount;

      Task(Runnable task, int freq) {
        this.task = task;
        this.frequency = freq;
        this.currentCount = freq;
      }

      public String toString() {
          return getClass().getName()             +
              ":task:" + task                     +
              ":freq:" + frequency                +
              ":curr:" + currentCount;
      }

    }

    //the number of ms per step
    public final int LEAST_COUNT;

    //whether the scheduler has been shut down
    private boolean isShutdown  = false;

    //refers to net subsystem
    private NetSubsystem netSubsystem;

    //the list holds the tasks to be executed
    private LinkedList tasks = new LinkedList();
}
