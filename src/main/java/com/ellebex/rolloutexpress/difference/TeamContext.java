package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.command.stickydata.ItemID;
import com.ellebex.rolloutexpress.command.stickydata.StickyInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.rwlock.LockContext;
import com.ellebex.util.rwlock.RWLock;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.ContextThread;
import com.ellebex.util.threads.ContextTimeoutMonitor;
import com.ellebex.util.threads.RunnableContext;
import com.ellebex.util.threads.ThreadAbortedException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Thread of execution for performing a difference on a team of source entities
 * and their corresponding destinations.
 */
class TeamContext extends RunnableContext implements DifferenceMessages {
  // fields
  /**
   * Maximum amount of time to wait for worker threads to notify us that they
   * are still processing.
   */
  private static final long WORKER_STATUS_QUANTUM   = 5 * 1000;

  /**
   * Master difference engine in the server.
   */
  private DifferenceEngine mEngine;

  /**
   * Contains information about the difference being performed.
   */
  private DifferenceSettings mSettings;

  /**
   * Uniquely identifies this job.
   */
  private DifferenceJobID mJobID;

  /**
   * Each worker thread that will be used.
   */
  private Vector mWorkers = new Vector();

  /**
   * Used to keep track of each worker and the percent complete that it is.
   */
  private double[] mWorkerProgress;

  /**
   * Keep a total progress variable so that it is not necessary to sum up the
   * entire worker array every time a single worker reports progress.
   */
  private double mWorkerTotal;

  /**
   * Set once the difference has been completed so that late arriving messages
   * from workers may be ignored.
   */
  private boolean mCompleted;

  /**
   * Serializes job completion with the forwarding of worker events.
   */
  private Object mNotifyLock        = new Object();

  /**
   * Contains information about each RA being used in this job.
   */
  private Hashtable mAgentInfo      = new Hashtable();

  /**
   * Flag indicating whether or not this <code>TeamContext</code> has taken out
   * a read lock on the persistence layer.
   */
  private boolean mDidGrabLock      =  false;

  // methods

  /**
   * Standard constructor.
   * @param  context  thread context to use.
   * @param  engine   parent <code>DifferenceEngine</code>.
   * @param  settings <code>DifferenceSettings</code> with all information about
   *                  this difference.
   * @param  jobID    uniquely identifies this job.
   */
  TeamContext(Context context, DifferenceEngine engine,
              DifferenceSettings settings, DifferenceJobID jobID) {
    // The thread name is the job ID string; release() later hands this same name to the engine to
    // mark the task complete.
    super(jobID.toString(), context);
    mEngine   = engine;
    mSettings = settings;
    mJobID    = jobID;
  }

  /**
   * Reports the completion of this job to clients and listeners.
   * @param  aborted <code>true</code> iff the job was aborted.
   */
  private void reportCompletion(boolean aborted) {
    // synchronize so that completion is serialized with respect to event
    // notifications coming from worker threads.
    synchronized (mNotifyLock) {
      // Set under mNotifyLock before any completion message is sent, so notify() drops every
      // worker event that arrives after this point.
      mCompleted = true;

      // Progress is forced to 100 on every ending path, including abort and failure, whatever the
      // workers last reported.
      DifferenceUtil.reportProgress(getApplication(), getJobID(), 100);

      // Only an abort adds the aborted notice, and it is sent ahead of the completion notice; a
      // failure reports as a plain completion.
      if (aborted) {
        DifferenceUtil.reportJobAborted(getApplication(), getJobID());
      }

      DifferenceUtil.reportJobCompleted(getApplication(), getJobID(),
                                        mSettings.getID());
    }
  }

  protected void started() {
    super.started();
    DifferenceUtil.reportJobStarted(getApplication(), getJobID(),
                                    mSettings.getID());
  }

  boolean getDidGrabLock() {
    return mDidGrabLock;
  }

  protected void ended() {
    super.ended();

    reportCompletion(false);
  }

  protected void aborted(ThreadAbortedException ex) {
    super.aborted(ex);

    // this will usually be the result of a user-requested abort.
    reportCompletion(true);
  }

  protected void failed(Throwable t) {
    super.failed(t);

    reportCompletion(false);
  }

  /**
   * Runs the cleanup in the finally block so agent state is deleted and the engine is told the
   * task is done even if the parent release throws.
   */
  public void release() throws Exception {
    try {
      super.release();
    } finally {
      // Locked so no AgentInfo can be added by getAgentInfo while the table is being walked.
      synchronized (mAgentInfo) {
        // attempt to delete each workers difference state.
        Enumeration e = mAgentInfo.keys();
        while (e.hasMoreElements()) {
          AgentInfo ai = (AgentInfo) mAgentInfo.get(e.nextElement());
          // deleteState logs and swallows RPC failures, so one unreachable agent does not stop
          // cleanup of the others.
          ai.deleteState();
        }
      }

      getEngine().subsystemTaskComplete(getName());
    }
  }

  public void abort() {
    // The permission check runs before the abort request is reported or acted on.
    DifferenceUtil.checkPermissions(mSettings);
    DifferenceUtil.reportJobAbortRequested(getApplication(), getJobID());
    super.abort();
  }

  /**
   * All worker processing runs inside execute() while a read lock is held on the persistence
   * system lock.
   */
  protected void safeRun() throws Exception {
    try {
      RWLock theSystemLock = PersistenceManager.getInstance()
                                               .getSystemLockObject();

      // perform the difference type-specific processing.
      LockContext theLockContext = new LockContext() {
          public Object execute() throws Exception {
            mDidGrabLock =  true;

            DifferenceUtil.reportProgress(getApplication(), getJobID(), 0);

            // Sized only now, so every addWorker call must come before safeRun; reportProgress
            // locks on this array and indexes it by worker ID, so it fails if called before this
            // point.
            mWorkerProgress = new double[mWorkers.size()];
            testFlow();

            ContextTimeoutMonitor monitor = new ContextTimeoutMonitor();

            // start up the processing threads.
            Enumeration en = mWorkers.elements();
            // Each worker is started and then handed to the monitor, so the monitor sees every
            // running thread.
            while (en.hasMoreElements()) {
              ContextThread t = (ContextThread) en.nextElement();
              t.start();
              monitor.addThread(t);
            }

            // let the monitor manage the processing threads.
            try  {
              // A timeout of -1 means no time limit; otherwise seconds become milliseconds, e.g.
              // 60 becomes 60000, checked against a 5000 ms status quantum.
              if (mSettings.getTimeoutSecs() != DifferenceSettings.INDEFINITE_TIMEOUT) {
                monitor.monitor(mSettings.getTimeoutSecs() * 1000,
                                WORKER_STATUS_QUANTUM);
              }

              // now we wait.
              monitor.join();

            } catch (InterruptedException ex) {
              // if our main thread is interrupted for some reason, we must
              // ensure that our worker threads die as well.
              monitor.monitor(0L, 0L);
              monitor.join();
            }
            return null;
          }
        };

      // Describes the holder of the read lock by the settings' name and description.
      Object theMsg = ROXMessageManager.messageAsString("diff.LOCK_MESSAGE",
                                                        new Object[] {
                                                          mSettings.getName(),
                                                          mSettings.getDescription()
                                                        });
      theSystemLock.readLock(theMsg, theLockContext);
    } finally {
      // TODO: figure out exactly where mDidGrabLock comes into play from here.
      // this might require some additional synchronization code to ensure that
      // we do not release the lock when we did not successfully grab it.
      mDidGrabLock =  true;
    }

    testFlow();
  }

  /**
   * Wrapper for creating an <code>AgentInfo</code>. This wrapper exists so
   * subclasses may easily add their own <code>AgentInfo</code> subclasses.
   * @param  host <code>Host</code> representing the RA to use.
   */
  protected AgentInfo createAgentInfo(Host host) throws EllebexException {
    return new AgentInfo(host);
  }

  /**
   * Retrieves <code>AgentInfo</code> for the specified host.
   * @param  host <code>Host</code> for the RA to use.
   * @return  single <code>AgentInfo</code> instance for passing to worker
   *          threads.
   */
  AgentInfo getAgentInfo(Host host) throws EllebexException {
    synchronized (mAgentInfo) {
      // Keyed by host ID, so all workers aimed at the same host share one AgentInfo and one
      // agent-side state.
      AgentInfo ai = (AgentInfo) mAgentInfo.get(host.getID());

      if (ai == null) {
        // Created while the table lock is held, so the RPC calls made by the constructor block
        // other lookups until they return.
        ai = createAgentInfo(host);
        mAgentInfo.put(host.getID(), ai);
      }

      return ai;
    }
  }

  /**
   * Adds the specified worker to this thread of execution.
   * @param  worker <code>TeamWorker</code> to use.
   * @exception  DifferenceException if an error occurs preparing this new
   *             <code>TeamWorker</code>, or if one of the <code>TeamWorker</code>
   *             instances cannot ever be run.
   */
  void addWorker(TeamWorker worker) throws DifferenceException {
    try {
      // The ID is set before the add, so it equals this worker's index in mWorkers, e.g. 0 for the
      // first, and later in mWorkerProgress.
      worker.setWorkerID(mWorkers.size());
      // The thread is bound to the caller's current session.
      mWorkers.addElement(getApplication().getUserDBSubsystem()
                                          .getSessionTable()
                                          .createThreadForCurrentSession(worker));
    } catch (UnsupportedSubsystemException ex) {
      throw new DifferenceException("diff.ERR_MISSING_SUBSYS", ex);
    }
  }

  /**
   * Retrieves the parent <code>DifferenceEngine</code>.
   */
  DifferenceEngine getEngine() {
    return mEngine;
  }

  /**
   * Retrieves the <code>Application</code> to use to record differences.
   */
  Application getApplication() {
    return getEngine().getApplication();
  }

  /**
   * Retrieves the <code>DifferenceJobID</code> to use in contacting the master
   * engine.
   */
  DifferenceJobID getJobID() {
    return mJobID;
  }

  /**
   * Used to report progress from workers.
   * @param  workerID  ID of the worker to be used to get the <code>TeamWorker</code>
   *                   instance in question, to allow for proper progress
   *                   catching.
   * @param  progress  amount of progress made, from 0-100.
   */
  void reportProgress(int workerID, double progress) {
    synchronized (mWorkerProgress) {
      // Keeps a running total instead of re-summing: old value out, new value in; e.g. four
      // workers at 50, 100, 0, 0 give 150, reported as round(37.5) = 38.
      mWorkerTotal       -= mWorkerProgress[workerID];
      mWorkerProgress[workerID] = progress;
      mWorkerTotal       += mWorkerProgress[workerID];

      DifferenceUtil.reportProgress(getApplication(), getJobID(),
                                    (int) Math.round(mWorkerTotal / mWorkerProgress.length));
    }
  }

  /**
   * Forwards an event from a worker to the difference engine, unless this
   * job has already completed, in which case the event is dropped.
   * @param  event  any <code>ROXEvent</code> that the worker would like to
   *                report to clients.
   */
  void notify(ROXEvent event) throws RPCException, DifferenceException {
    // Same lock as reportCompletion, so an event is either forwarded before completion is reported
    // or dropped afterwards, never in between.
    synchronized (mNotifyLock) {
      if (mCompleted) {
        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Rejecting event '" + event + "'", this);
        }
      } else {
        getEngine().notify(event);
      }
    }
  }

  /**
   * Holds the difference state created on one RA used in this job.
   */
  class AgentInfo {
    // fields
    /**
     * <code>DifferenceAgentInterface</code> on the RA to be used.
     */
    private DifferenceAgentInterface mAgentEngine;

    /**
     * Handle used to access the agent interface.
     */
    private ItemID             mHandle;

    // methods

    AgentInfo(Host host) throws EllebexException {
      // Both the difference interface and the sticky interface below are reached through the
      // host's RA address.
      mAgentEngine = (DifferenceAgentInterface) getApplication().getRPCInterface(host.getRARoxAddress(), DifferenceAgentInterface.class);
      // The agent state lives in a bag named after the job ID; the returned handle is what
      // deleteState later passes back.
      mHandle      = getAgentEngine().createState(new BagID(getJobID()
                                                   .toString()),
                                                 mSettings,
                                                 getJobID());

      // Stale resource cleanup on the agent is only logged on failure; the AgentInfo is still
      // created with the state made above.
      try {
        getEngine().removeStaleResources((StickyInterface) getApplication().getRPCInterface(host.getRARoxAddress(), StickyInterface.class));
      } catch (EllebexException ex) {
        if (Logger.isErrorEnabled(this)) {
          Logger.error(ROXMessageManager.messageAsString("diff.UNREMOVABLE_STALE"), ex, this);
        }
      }
    }

    /**
     * Retrieves the <code>DifferenceAgentInterface</code> for the agent
     * described by this <code>AgentInfo</code>.
     */
    DifferenceAgentInterface getAgentEngine() {
      return mAgentEngine;
    }

    /**
     * Retrieves the handle used to access the agent interface.
     */
    ItemID getHandle() {
      return mHandle;
    }

    /**
     * Attempts to delete this state on the agent. This will generally be
     * called when this job is completed.
     */
    void deleteState() {
      try {
        // Called from release(); an RPC failure is logged rather than thrown so the caller can
        // keep deleting other agents' states.
        getAgentEngine().deleteState(getHandle());
      } catch (RPCException ex) {
        if (Logger.isErrorEnabled(this)) {
          Logger.error(ROXMessageManager.messageAsString("diff.UNDELETABLE_STATE"), ex, this);
        }
      }
    }
  }
}
