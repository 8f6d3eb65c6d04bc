/*
 * Client-side end of a server-driven check-in. spawnRemoteCheckIn starts a ClientCheckInImpl using
 * this object's file mover and network subsystem, and passes this object to the job. Local jobs
 * are registered by job ID through insert and remove. The server callbacks abortFromServer and
 * postServerInsert find a job by ID and forward the call to it. Subclasses supply the remote
 * resource manager.
 */
package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.resource.FileMover;
import com.ellebex.rolloutexpress.resource.RemoteResourceMgr;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.util.HashMap;

public abstract class CheckInInterface implements RemoteCheckInInterface {

  private FileMover mFileMover;
  private NetSubsystem mNetSubsys;
  
  /**
   * Table of all existing local (in this process) check-ins.  This table is keyed by
   * CheckInJobID, and contains ClientCheckInImpl objects.
   */
  private HashMap mLocalJobs = new HashMap();

  public abstract RemoteResourceMgr getMSRsrcMgr() throws ResourceException;
  
  public CheckInInterface(FileMover inFileMover, NetSubsystem inNetworkSubsys) {
    mFileMover = inFileMover;
    mNetSubsys = inNetworkSubsys;
  }

  /**
   * An unknown ID is ignored, so an abort for a job that was already removed or never registered
   * does nothing.
   */
  public void abortFromServer(CheckInJobID inCheckInJobID) {

    /*
     * let the local job know that it was aborted.
     */
    ClientCheckInImpl theLocalJob = null;
    // Only the lookup holds the table lock; the job is called after the lock is released, so
    // insert and remove are not blocked while it runs.
    synchronized (mLocalJobs) {
      theLocalJob = (ClientCheckInImpl) mLocalJobs.get(inCheckInJobID);
    }

    /*
     * okay if no local check-in.
     */
    if (theLocalJob != null) {
      theLocalJob.abortFromServer();
    }
  }

  /**
   * Unlike abortFromServer, an unknown ID here is an error, and a ResourceException carrying the
   * ID is thrown.
   */
  public void postServerInsert(CheckInJobID inCheckInJobID)
    throws ResourceException {

    /*
     * Let the local job know that it was inserted at other end.
     */
    ClientCheckInImpl theLocalJob = null;
    synchronized (mLocalJobs) {
      theLocalJob = (ClientCheckInImpl) mLocalJobs.get(inCheckInJobID);
    }
    if (theLocalJob == null) {
      /*
      this should never happen
       */
      throw new ResourceException("rsrc.msg0377",
                                  new Object[] {inCheckInJobID});
    } else {
      theLocalJob.postServerInsert();
    }
  }

  void insert(ClientCheckInImpl inClientCheckInImpl) {
    synchronized (mLocalJobs) {
      // A job registered under an ID already in the table replaces the earlier job.
      mLocalJobs.put(inClientCheckInImpl.getCheckInJobID(), inClientCheckInImpl);
    }
  }

  void remove(ClientCheckInImpl inClientCheckInImpl) {
    synchronized (mLocalJobs) {
      mLocalJobs.remove(inClientCheckInImpl.getCheckInJobID());
    }
  }

  public RemoteSideCheckInData spawnRemoteCheckIn(
    ResourceTypeAndOptions inResourceTypeAndOptions,
    CheckInJobID inCheckInJobID,
    DataId inPackReceiverDataId,
    RedundancyCheckMode inRedundancyCheckMode,
    boolean inResolveLinks)
    throws ResourceException, RPCException {

    return ClientCheckInImpl.startClientCheckInImpl(
      inResourceTypeAndOptions, inCheckInJobID, inPackReceiverDataId,
      inRedundancyCheckMode, mFileMover, mNetSubsys, this, inResolveLinks);
  }
}
