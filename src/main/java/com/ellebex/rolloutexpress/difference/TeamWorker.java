package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.util.threads.RunnableContext;

/**
 * Responsible for managing an individual comparison of a team of hosts.
 */
abstract class TeamWorker extends RunnableContext implements DifferenceMessages {
  // fields

  /**
   * <code>DifferenceSettings</code> containing all settings relevant to this
   * difference.
   */
  private DifferenceSettings mSettings;

  /**
   * Uniquely identifies this worker thread to make it easier to keep track
   * of individual comparisons.
   */
  private int mWorkerID;

  // methods

  /**
   * Constructor.
   * @param  context  thread of execution that spawned this thread.
   * @param  settings <code>DifferenceSettings</code> containing all information
   *                  relevant to this difference.
   */
  TeamWorker(TeamContext context, DifferenceSettings settings) {
    // The worker name is the team's name, which is the job ID, joined by "-" to the settings name.
    super(context.getName() + "-" + settings.getName(), context);

    mSettings = settings;
  }

  /**
   * Convenience method for retrieving the parent and casting it to a
   * <code>TeamContext</code>.
   * @return  parent <code>TeamContext</code> casted to the right type.
   */
  private TeamContext getTeamContext() {
    return (TeamContext) getParent();
  }

  /**
   * Wrapper to retrieve the <code>DifferenceEngine</code> that spawned this
   * worker thread.
   */
  private DifferenceEngine getEngine() {
    return getTeamContext().getEngine();
  }

  /**
   * Retrieves <code>DifferenceSettings</code> containing all relevant
   * information about this difference.
   */
  protected DifferenceSettings getSettings() {
    return mSettings;
  }

  /**
   * Retrieves the <code>DifferenceJobID</code> assigned to this worker.
   */
  protected DifferenceJobID getJobID() {
    return getTeamContext().getJobID();
  }

  /**
   * Wrapper for retrieving the <code>Application</code> to use.
   */
  protected Application getApplication() {
    return getTeamContext().getApplication();
  }

  /**
   * Used to report progress from workers. This adapter method just wraps
   * <code>TeamContext#reportProgress</code>.
   * @param  progress  amount of progress made, from 0-100.
   */
  protected void reportProgress(double progress) {
    // Relies on setWorkerID having been called by TeamContext.addWorker; the ID indexes the team's
    // progress array.
    getTeamContext().reportProgress(mWorkerID, progress);
  }

  /**
   * Wrapper for report a < path, difference > pair to the global difference
   * store.
   * @param  path <code>DifferencePath</code> where the difference was found.
   * @param  d    difference found between the two resources or any item
   *              contained therein.
   */
  protected void reportDifference(DifferencePath path, Difference d) {
    DifferenceUtil.reportDifference(getTeamContext().getApplication(), path, d,
                                    getJobID());
  }

  /**
   * Used to record an exception that occurred during difference processing.
   * This is just a wrapper for <code>DifferenceUtil#reportError</code>.
   * @param  ex <code>Exception</code> that occurred.
   */
  protected void reportError(Exception ex) {
    DifferenceUtil.reportError(getTeamContext().getApplication(), getJobID(), ex);
  }

  /**
   * Retrieves <code>AgentInfo</code> for the specified host.
   * @param  host <code>Host</code> for the RA to use.
   * @return  single <code>AgentInfo</code> instance for passing to worker
   *          threads.
   */
  protected TeamContext.AgentInfo getAgentInfo(Host host)
    throws EllebexException {
    return getTeamContext().getAgentInfo(host);
  }

  protected void safeRun() throws Exception {
    // Every worker of every job passes through the same engine throttle before doing any work.
    acquire(getEngine().getThrottle());

    try {
      runSelf();
    } catch (InterruptedException ex) {
      reportError(new DifferenceException("diff.ERR_TIMEOUT", ex, new Object[] {
                                            DifferenceUtil.getHost(new HostID(getSettings().getDstHostID())).getName()
                                          }));
    }
  }

  /**
   * Does the actual work to run the <code>TeamWorker</code>.
   */
  protected abstract void runSelf() throws InterruptedException;

  /**
   * Used to identify <i>this</i> worker thread to make it easy to keep track
   * of the status of all workers in use for this large difference operation.
   * @param  workerID  a unique ID for identifying this worker thread.
   */
  void setWorkerID(int workerID) {
    // Must be the worker's position in the team's worker list, since it is used as an array index
    // for progress.
    mWorkerID = workerID;
  }
}
