package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.resource.DeferredDeleteTable;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Iterator;
import java.util.Vector;

/**
 * The CheckInJobMgr maintains the table of all running checkin jobs.
 */

public class CheckInJobMgr {

  private ResourceSubsysImpl mRsrcCtx;
  private Vector mQueuedJobs = new Vector();
  private CheckInJobHash mCheckInJobImpls = new CheckInJobHash();

  /**
   * Only a server-side resource subsystem may own a manager.
   */
  public CheckInJobMgr(ResourceSubsysImpl inRsrcCtx) throws ResourceException {
    if (!inRsrcCtx.isServer()) {
      throw new ResourceException("rsrc.msg0386");
    }
    mRsrcCtx = inRsrcCtx;
  }

  /**
   * Creates a StandardCheckIn and registers it. When async, it is started as a subsystem task and
   * returned at once. Otherwise the phases run on the caller's thread, and it returns after
   * resourceFinish().
   */
  public StatusMonitor spawnCheckInJobOnMS(ResourceTypeAndOptions inResourceTypeAndOptions,
                                           CategoryIDSet inCategoryIDSet,
                                           boolean inConfigurable,
                                           ResourceSpec inResourceSpec,
                                           RedundancyCheckMode inRedundancyCheckMode,
                                           VersionedSaveContext inVersionedSaveContext,
                                           HostSetID inPlatform,
                                           UserID inUserID,
                                           boolean inResolveLinks,
                                           boolean inIsAsync,
                                           PluginID inPluginID,
                                           boolean inFromMSApp)
    throws ResourceException, RPCException {


    /*
     * We don't allow a resource to be checked into a location within
     * a resource that is currently being deleted.  If this is the case,
     * then the DeferredDeleteTable will throw.
     */
    DeferredDeleteTable.enterCheckInWithinTree(inResourceSpec);

    // The enter above is balanced by the leave in finally. Registering the job in the hash enters
    // again, so the tree stays held while the job is registered.
    try {
      /*
       * do this before spawning both the sync and async methods below
       */
      RoxAddress theAddress =
        mRsrcCtx.getApplication().getNetSubsystem().getRPC().getInvokerAddress();
      
      CheckInJobImpl theJobImpl = new StandardCheckIn(
        CheckInJobID.generateCheckInJobID(),
        inResourceTypeAndOptions,
        inCategoryIDSet,
        inConfigurable,
        inResourceSpec,
        inRedundancyCheckMode,
        inVersionedSaveContext,
        inPlatform,
        theAddress,
        mRsrcCtx,
        inUserID,
        inResolveLinks,
        inPluginID,
        inFromMSApp);

      if (inIsAsync) {
        // Started under the hash's lock, so a status change the job makes at once waits for the
        // put and then removes it.
        synchronized(mCheckInJobImpls) {
          theJobImpl.start();
          mCheckInJobImpls.put(theJobImpl);
        }
        try {
          theJobImpl.postInsert();
        } catch (ResourceException ex) {
          // On failure the job is unregistered, releasing its DeferredDeleteTable hold, and
          // cancelled before the error is rethrown.
          mCheckInJobImpls.remove(theJobImpl);
          theJobImpl.cancel();
          throw ex;
        }
      } else {
        theJobImpl.startPhase1();
        synchronized(mCheckInJobImpls) {
          mCheckInJobImpls.put(theJobImpl);
        }
        try {
          theJobImpl.postInsert();
        } catch (ResourceException ex) {
          mCheckInJobImpls.remove(theJobImpl);
          theJobImpl.cancel();
          throw ex;
        }

        theJobImpl.startPhase2();

        theJobImpl.resourceLoop();
        theJobImpl.resourceFinish();
      }
      return theJobImpl;
    } finally {
      DeferredDeleteTable.leaveCheckInWithinTree(inResourceSpec);
    }
  }

  /**
   * Any status change ends registration: the job leaves the hash, releasing its
   * DeferredDeleteTable hold, and the queue. A repeat call removes nothing.
   */
  void informOfStatusChange(CheckInJobImpl inCheckInJobImpl) {
    synchronized(mCheckInJobImpls) {
      mCheckInJobImpls.remove(inCheckInJobImpl);
    }
    synchronized (mQueuedJobs) {
      mQueuedJobs.remove(inCheckInJobImpl);
    }
  }
  
  public void enqueue(CheckInJobImpl inCheckInJobImpl) {
    synchronized (mQueuedJobs) {
      mQueuedJobs.add(inCheckInJobImpl);
    }
  }

  /**
   * Checks whether or not the given job is the oldest of all
   * jobs that is checking in the same resource.
   *
   * @param  inCheckInJobImpl the job to be checked
   * @return true if inCheckInJobImpl is the oldest in the queue
   * @throws ResourceException if the given job no longer has a pending entry
   */
  public boolean isOkToStart(CheckInJobImpl inCheckInJobImpl) throws ResourceException {
    // Walks the queue in insertion order. The job may start only if no earlier queued job has an
    // equal ResourceSpec. With queue [A(x), B(y), C(x)], C gets false and B gets true.
    ResourceSpec theResourceSpec = inCheckInJobImpl.mResourceSpec;
    synchronized (mQueuedJobs) {
      Iterator theIter = mQueuedJobs.iterator();

      while (theIter.hasNext()) {
        CheckInJobImpl theJobImpl = (CheckInJobImpl) theIter.next();
        if (theJobImpl == inCheckInJobImpl) {
          return true;
        }
        if (theJobImpl.mResourceSpec.equals(theResourceSpec)) {
          return false;
        }
      }
    }
    // Reached when the job is not queued, e.g. a status change already removed it.
    throw new ResourceException("CheckIn job no longer pending: " + theResourceSpec);
  }
}
