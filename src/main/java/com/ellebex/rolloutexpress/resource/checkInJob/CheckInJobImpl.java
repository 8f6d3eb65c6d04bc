package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Cancelled;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.CheckInStatus;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.InProgress;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.threads.RunnableContext;
import com.ellebex.util.threads.ThreadAbortedException;

/**
 * An abstract class that represents a generic CheckInJob.
 */
public abstract class CheckInJobImpl extends RunnableContext implements StatusMonitor {

  /**
   * Unique id of this checkin job.
   */
  private CheckInJobID mCheckInJobID;
  
  /**
   * Whether or not this checkin job is done executing (either successfully,
   * with a failure, or cancelled.
   */
  private volatile boolean mIsDone = false;

  /**
   * Whether or not we encountered an error.
   */
  private boolean mWasError = false;

  /**
   * Target host for this checkin.  This may be null.
   */
  protected HostID                  mHostID;

  /**
   * Name of the target host.  This may be null.
   */
  protected String                  mHostName;
  
  /**
   * Resource type of this checkin.
   */
  protected String                  mResourceType;
  
  /**
   * Path to the element being checked in.
   */
  protected String                  mAbstractPath;

  /**
   * Categories associated with this element.
   */
  protected CategoryIDSet           mCategoryIDSet;

  /**
   * Is the resource being checked in configurable or not.
   */
  protected boolean                 mConfigurable;

  /**
   * The resource spec of the element being checked in.
   */
  protected ResourceSpec            mResourceSpec;

  /**
   * Whether or not we need to check for a redundant checkin.
   */
  protected RedundancyCheckMode     mRedundancyCheckMode;

  /**
   * The platform this resource is supported on.
   */
  protected HostSetID               mPlatform;
  
  /**
   * The RoxAddress of the initiator of this checkin.
   */
  protected RoxAddress              mInitiatorAddress;
  
  /**
   * The user who initiated this checkin.
   */
  protected UserID                  mUserID;

  /**
   * The resource subsystem context for this job.
   */
  protected ResourceSubsysImpl      mRsrcCtx;

  /**
   * The Checkin job manager that maintains this checkin job. It is
   * notified of any status change.
   */
  protected CheckInJobMgr           mCheckInJobMgr;

  /**
   * The plugin ID to use for this checkin.
   */
  protected PluginID                mPluginID;

  protected CheckInJobImpl(CheckInJobID inNewJobID,
                           String inCheckInType,
                           RoxAddress inInitiatorAddress,
                           ResourceSubsysImpl inRsrcCtx,
                           UserID inUserID) {
    // The thread name is the check-in type, or "CheckInJobImpl" when null, plus the job ID, e.g.
    // "CheckInJobImpl 42". release() later reports completion under this name.
    super(
      (inCheckInType == null ? "CheckInJobImpl" : inCheckInType) + " " + inNewJobID.toString(),
      inRsrcCtx.getGlobalContext());
    mCheckInJobID = inNewJobID;
    mInitiatorAddress = inInitiatorAddress;
    mRsrcCtx = inRsrcCtx;
    mUserID = inUserID;
    // The manager is fetched once; every status change is reported to it.
    mCheckInJobMgr = inRsrcCtx.getCheckInJobMgr();
  }

  public boolean isDone() {
    return mIsDone;
  }

  /**
   * If our current status is InProgress, then block waiting for done.
   *
   * @return our new status.
   */
  public CheckInStatus waitWhileInProgress() throws ResourceException {
    // Polls every 500 ms rather than waiting on a monitor; an interrupt ends the wait as a
    // ResourceException.
    while (getStatus() instanceof InProgress) {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        throw new ResourceException(e);
      }
    }

    return getStatus();
  }

  protected void verifyTypeCoherence(String inPreviousType, String inNewType)
    throws ResourceException {
    // inPreviousType must not be null.
    if (!inPreviousType.equals(inNewType)) {
      throw new ResourceException("rsrc.msg0442",
                                  new Object[] {inNewType, inPreviousType});
    }
  }

  void setUpJobRecord(HostID inHostID, String inAbstractPath,
                      String inResourceType,
                      CategoryIDSet inCategoryIDSet,
                      boolean inConfigurable,
                      ResourceSpec inResourceSpec,
                      RedundancyCheckMode inRedundancyCheckMode,
                      HostSetID inPlatform,
                      PluginID inPluginID)
    throws ResourceException {

    // Required arguments are checked before any field is assigned, so a null here leaves the
    // record unchanged.
    if (inResourceType == null) {
      throw new NullPointerException();
    }
    if (inResourceSpec == null) {
      throw new NullPointerException();
    }
    if (inRedundancyCheckMode == null) {
      throw new NullPointerException();
    }
    mHostID = inHostID;
    // The host name is looked up only when a host is given; otherwise mHostName is left as it was.
    if (inHostID != null) {
      try {
        Host theHost = inHostID.getByIDQuery().select();
        mHostName = theHost.getName();
      } catch (RPCException e) {
        throw new ResourceException("rsrc.msg0449",
                                    new Object[] {inHostID});
      } catch (PersistenceManagerException e) {
        throw new ResourceException("rsrc.msg0450",
                                    new Object[] {inHostID});
      }
    }
    mAbstractPath = inAbstractPath;
    mResourceType = inResourceType;
    mCategoryIDSet = inCategoryIDSet;
    mConfigurable = inConfigurable;
    mResourceSpec = inResourceSpec;
    mRedundancyCheckMode = inRedundancyCheckMode;
    mPlatform = inPlatform;
    mPluginID = inPluginID;
    // A null platform defaults to the all-platforms ID.
    if (mPlatform == null) {
      try {
        mPlatform = SystemPluginConstants.getInstance().ALL_PLATFORMS_ID;
      } catch (RPCException e) {
        throw new ResourceException(e);
      } catch (PersistenceManagerException e) {
        throw new ResourceException(e);
      }
    }
  }

  public CheckInJobID getCheckInJobID() {
    return mCheckInJobID;
  }

  public abstract void doSafeRun() throws ResourceException;

  abstract void handleError(Throwable inThrowable);

  /**
   * Every job starts InProgress; a StateTransition moves it out of that state at most once.
   */
  private volatile CheckInStatus mStatus = new InProgress();
  /**
   * Lock for status changes, separate from 'this', which gatedHandleError() locks.
   */
  Object mStatusTransition = new Object();

  /**
   * Subclasses give the target status. The check and set run under mStatusTransition, so only the
   * first transition out of InProgress takes effect.
   */
  abstract class StateTransition {

    /**
     * Moves to the new status if the job is still InProgress.
     *
     * @return true if the transition took place
     */
    boolean attempt() throws ResourceException {
      synchronized (mStatusTransition) {
        if (mStatus instanceof InProgress) {
          mStatus = makeNewStatus();
          mCheckInJobMgr.informOfStatusChange(CheckInJobImpl.this);
          return true;
        } else {
          return false;
        }
      }
    }

    /**
     * Like attempt(), but a ResourceException from makeNewStatus() is discarded and the status
     * stays InProgress. The manager is told only when the status actually changed.
     */
    void attemptAndSnuffErrs() {
      synchronized (mStatusTransition) {
        if (mStatus instanceof InProgress) {
          boolean didSucceed = false;
          try {
            mStatus = makeNewStatus();
            didSucceed = true;
          } catch (ResourceException e) {
            // snuff ResourceException
          } finally {
            if (didSucceed) {
              mCheckInJobMgr.informOfStatusChange(CheckInJobImpl.this);
            }
          }
        }
      }
    }

    abstract CheckInStatus makeNewStatus() throws ResourceException;
  }

  public final CheckInStatus getStatus() {
    return mStatus;
  }

  void postInsert() throws ResourceException {
    // this allows subclasses to get a
    // notification when they are inserted into the CheckInJobMgr
  }

  public final void safeRun() throws ResourceException {
    doSafeRun();
  }

  /*
   * Overloaded to notify subsystem when this job is totally finished.
   */
  public final void release() throws Exception {
    // super.release() runs even if the completion notice throws.
    try {
      mRsrcCtx.getApplication().getResourceSubsystem().subsystemTaskComplete(getName());
    } finally {
      super.release();
    }
  }

  /*
   * An additional layer has been added to the handleError scheme to allow for
   * a single notification if multiple errors occur.
   */
  private final void gatedHandleError(Throwable inThrowable) {
    // Only the flag test is locked. handleError() runs outside it, and only for the first error,
    // however many follow.
    synchronized (this) {
      if (mWasError) {
        return;
      }
      mWasError = true;
    }
    handleError(inThrowable);
  }

  /**
   * Overridden to notify our callback.
   *
   * @param inThrowable the error
   */
  protected final void failed(Throwable inThrowable) {
    gatedHandleError(inThrowable);
    super.failed(inThrowable);
    // Set last, after the handler and superclass have run, so cancel() keeps waiting until both
    // are finished.
    mIsDone = true;
  }

  /**
   * Overloaded to handle a checkin aborted error,
   * then call super
   */
  protected final void aborted(ThreadAbortedException inAbortedException) {
    gatedHandleError(inAbortedException);
    super.aborted(inAbortedException);
    mIsDone = true;
  }

  /**
   * Overloaded to mark this job as done.
   */
  protected final void ended() {
    // Normal completion only marks the job done; no error handler runs.
    mIsDone = true;
  }

  /**
   * Called when this checkin is cancelled.
   */
  public final void cancel() {
    // The status becomes Cancelled only if still InProgress; a job that already left that state
    // keeps its status.
    new StateTransition() {

      CheckInStatus makeNewStatus() {
        return new Cancelled(System.currentTimeMillis());
      }
    }.attemptAndSnuffErrs();
    // Then abort and poll every 500 ms until failed(), aborted() or ended() marks the job done. An
    // interrupt stops the wait early.
    abort();
    while (!isDone()) {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        // well, maybe it is done.
        break;
      }
    }
  }

  /**
   * InterruptedException from testFlow() is rewrapped, so callers see only ResourceException.
   */
  protected void resourceTestFlow() throws ResourceException {
    try {
      testFlow();
    } catch (InterruptedException e) {
      throw new ResourceException(e);
    }
  }

  /**
   * Phase hooks run by CheckInJobMgr on its synchronous path; they do nothing here.
   */
  void startPhase1() throws ResourceException {
  }

  void startPhase2() throws ResourceException {
  }

  void resourceLoop() throws ResourceException {
  }

  void resourceFinish() throws ResourceException {
  }

  /**
   * Hands the job to the resource subsystem as a task. Subsystem failures are rewrapped as
   * ResourceException.
   */
  public void start() throws ResourceException {
    try {
      mRsrcCtx
        .getApplication()
        .getResourceSubsystem()
        .startSubsystemTask(this);
    } catch (UnsupportedSubsystemException e) {
      throw new ResourceException(e);
    } catch (EllebexShutdownException e) {
      throw new ResourceException(e);
    }
  }
}
