package com.ellebex.util.threadpool;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;

import java.util.LinkedList;

/**
 * This class maintains a pool of threads which can be borrowed 
 * for running tasks.
 *
 * Usage:
 * <PRE>
 * -----------------------------------------------------------------
 * ThreadPool pool = new ThreadPool( "MyPack" );
 * pool.start( new Runnable() { public void run() { ... } } );
 * -----------------------------------------------------------------
 * </PRE>
 */
public class ThreadPool {

    /**
     * Minimum number of threads to hold in a pool.
     */
    private int min;

    /**
     * Maximum number of threads allowed in the pool.
     */
    private int max;

    /**
     * ThreadGroup to which the new threads in this pool get added.
     */
    private ThreadGroup thg;

    /**
     * Keeps track of thread number within the threadpool.
     */
    private int threadCount = 1;

    /**
     * Default value with which pools are created.
     */
    public static final int DEFAULT_MIN = 10;

    /**
     * Default maximum number of threads a pool can grow to.
     */
    public static final int DEFAULT_MAX = 100;


    /**
     * Maintains a list of available  worker threads
     */
    protected LinkedList freePool = new LinkedList();

    /**
     * Maintains a list of used worker threads
     */
    protected LinkedList usedPool = new LinkedList();

    /**
     * Counter of no. of thread pools created so far. This is used
     * to guarantee that different threadpools have different ids
     */
    private static int poolCount = 0;

    /**
     * Method that increments and returns the poolCount
     */
    synchronized private int poolId() {
	// Pre-increment, so the first pool gets id 1.
	synchronized (ThreadPool.class) { return ++poolCount; }
    }

    
    /**
     * This constructor creates a new Thread Pool with a max and min
     * value to regulate it growth and shrinkage.
     * @param toStringMsg name of the pool, used in the thread group name
     * @param min minimum value for number of threads in a set
     * @param max maximum value for number of threads in a set
     */
    public ThreadPool(String toStringMsg, int min, int max) {
	// The pool id makes group names distinct even when two pools share a name. Worker names are
	// built from the group name.
	thg = new ThreadGroup("ROX:ThrPool:" + poolId() + ":" + toStringMsg ); 
	this.min = min;
	this.max = max;
	if (Logger.isDebugEnabled(this)) {
	    Logger.debug("New Threadpool created:"+toStringMsg, this);
	}
    }


    /**
     * This constructor creates a new Thread Pool with default
     * max and min values to control its growth and shrinkage.
     * @param toStringMsg name of the pool, used in the thread group name
     */
    public ThreadPool(String toStringMsg) {
	this(toStringMsg, DEFAULT_MIN, DEFAULT_MAX);
    }


    // Start a worker thread to run the given Runnable
    // @param task The runnable object which needs to be started in
    //   another thread
    // @exception NoMoreThreads Thrown if we cannot increase size of pool
    public synchronized void start(Runnable task)
	throws NoMoreThreads
    {
	if (Logger.isDebugEnabled(this)) {
	    Logger.debug("Starting task:"+task+":pool:"+this, this);
	}
	// Stays null when the task goes to handleFullFreeThreadPool().
	WorkerThread wt = null;
	
	// if there are any free threads, use one of them
	if (freePool.isEmpty()) {
	    // no free thread: grow the pool as long as it does not
	    // exceed the max cap
	    if (usedPool.size() < max) {
		// A new worker is made only when no free one exists, so usedPool then holds every live
		// worker. Comparing against max caps the pool's total size.
		wt = new WorkerThread(thg,threadCount++);
		if (Logger.isDebugEnabled(this)) {
		    Logger.debug("Created a new WorkerThread: "+threadCount
			+ ", adding to usedPool and starting", this);
		}
		// The task is assigned before start(), so the worker's first loop pass runs it instead of
		// freeing itself straight away. The worker is in usedPool before it can call free().
		usedPool.add(wt);
		wt.assignTask(task);
		wt.start();
		if (Logger.isDebugEnabled(this)) {
		    Logger.debug("Started new thread:"+wt+":pool:"+this, this);
		}
	    } else {
		// Reached only when no worker is free and max workers are busy. The base version throws
		// NoMoreThreads; subclasses may override.
		handleFullFreeThreadPool(task);
	    }
	} else {
	    // a free thread is waiting: move it to the used pool
	    // before handing it the task, so it can be set free later
	    wt = (WorkerThread) freePool.removeFirst();
	    if (Logger.isDebugEnabled(this)) {
		Logger.debug("Had free threads, removed "+wt.getName()
		    + " and adding to usedPool and starting", this);
	    }
	    // Moved to usedPool before the task is handed over, so the free() that runs when the task
	    // ends finds it there.
	    usedPool.add(wt);
	    // No start() here, because the worker is already running. The notify() in assignTask()
	    // wakes it from wait().
	    wt.assignTask(task);
	    if (Logger.isDebugEnabled(this)) {
		Logger.debug("Using Thread:"+wt+":pool:"+this, this);
	    }
	}
    }


    // Stops a worker thread to make it available for some other task
    // @param wt Thread that needs to be stopped and returned to pool
    protected synchronized void free(WorkerThread wt) {
	// a dead worker is not put back in the free pool
	if (wt.isAlive()) {
	    // A live worker moves from used to free, so start() can reuse it.
	    usedPool.remove(wt);
	    if (!freePool.contains(wt)) freePool.add(wt);
	    if (Logger.isDebugEnabled(this)) {
		Logger.debug("Removed thread from usedPool, added to freePool"
		    + ": " + wt.getName(), this);
	    }
	} else {
	    usedPool.remove(wt);
	    if (Logger.isDebugEnabled(this)) {
		Logger.debug("Removed dead thread from usedPool: "
		    + wt.getName(), this);
	    }
	}
    }


    // Cleanly removes a thread from the worker thread pool.
    // @param wt Thread that needs to be removed.
    private synchronized void remove(WorkerThread wt) {
	    // The worker may be in either list when its loop ends. Removing it from a list that lacks
	    // it has no effect.
	    usedPool.remove(wt);
	    freePool.remove(wt);
	if (Logger.isDebugEnabled(this)) {
	    Logger.debug("Removed thread: "+wt.getName()+" from both pools", this);
	}
    }


    // Lets `start' deal with it as per its needs...derived classes
    // may override this
    // @param task Runnable object which needs to be executed in a separate thread
    // @exception NoMoreThreads Thrown because there's no more threads left
    protected void handleFullFreeThreadPool(Runnable task) 
	throws NoMoreThreads
    {
	throw new NoMoreThreads("Maximum Thread limit reached: "+max);
    }


    /**
     * This class handles the Thread object which runs for ever
     * in the thread pool and keeps on waiting for Runnable Objects
     * t be assigned to it.
     */
    protected class WorkerThread extends SafeThread {
	// the task currently assigned to this worker, or null when idle
	Runnable currentTask = null;

	/**
	 * The name is the group name plus "-Worker-" and the number, e.g.
	 * "ROX:ThrPool:1:MyPack-Worker-1".
	 */
	WorkerThread(ThreadGroup tGroup, int number) {
	    super(tGroup,tGroup.getName() + "-Worker-" + number);
	    // Must be set before start(), which Thread enforces. Daemon workers do not keep the JVM
	    // alive.
	    setDaemon(true);
	}


	// Implementation of the Runnable.run() method
	public void run() {
	    // The loop has no normal exit. If anything outside the task's own try escapes, the finally
	    // block drops the worker from both pools.
	    try {
		while (true) {
		    if (currentTask != null) {
			try {
			    if (Logger.isDebugEnabled(this)) {
				Logger.debug("Starting working:"+this, this);
			    }
			    currentTask.run();
			} catch (Throwable e) { // ANY throwable from the task.
			    if (Logger.isErrorEnabled(this)) {
				Logger.error("Unexpected Exception in worker thread:"+this, e, this);
			    }
			}
			if (Logger.isDebugEnabled(this)) {
			    Logger.debug("Done working:"+this, this);
			}
			// Cleared so the next pass frees the worker instead of running the task again.
			currentTask = null;
		    }
		    try {
			ThreadPool.this.free(this);
			synchronized(this) {
			    // Checked under the worker's lock, which assignTask() also takes. A task handed
			    // over between free() and here is already set, so the worker skips wait() and runs
			    // it; without this check that notify would be lost.
			    if (currentTask == null) {
				wait();
			    }
			}
		    } catch(InterruptedException ie) {
			// The interruption is logged and the worker goes round the loop again.
			if (Logger.isErrorEnabled(this)) {
			    Logger.error("Unexpected interruption in WorkerThread.run()", ie, this);
			}
		    }
		}
	    } finally {
		ThreadPool.this.remove(this);
	    }
	}


	// Method to give this thread something to get done
	synchronized void assignTask(Runnable task) {
	    // Synchronized so that setting the task and notify() pair with the worker's
	    // check-then-wait.
	    currentTask = task;
	    if (Logger.isDebugEnabled(this)) {
		Logger.debug("assignTask notifies to start running", this);
	    }
	    notify();
	}


	// Re implementation of the method in java.lang.Object class
	public String toString() {
	    return "WorkerThread:"+getName()+":Task:"+currentTask;
	}
    }  // class WorkerThread


    /**
     * Re implementation of the method in java.lang.Object class
     */
    public String toString() {
	return getClass().getName() + ":Pool:" + thg + ":min:" +
	    min + ":max:" + max + ":freePool:" + freePool.size() +
	    ":usedPool:" + usedPool.size();
    }
}
