package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

/**
 * The remote (source) side of a check-in job.
 */
public interface RemoteCheckInInterface extends RPCInterface {
    /**
     * Starts the source side of a session. Descriptions are sent to inGoldMgrReceiverDataId. The
     * returned data holds the source pipe's DataId, which the server uses to request file
     * contents.
     */
    public RemoteSideCheckInData spawnRemoteCheckIn(
        ResourceTypeAndOptions inResourceTypeAndOptions,
        CheckInJobID inCheckInJobID,
        DataId inGoldMgrReceiverDataId,
        RedundancyCheckMode inRedundancyCheckMode,
        boolean inResolveLinks
          )
        throws ResourceException, RPCException;


    // The sequence:
    //      A: spawnRemoteCheckIn() sets up a new session
    //      for the given CheckInJob.
    //
    //      ------------ postServerInsert() ------------------
    //
    //      B: Source side compresses its entries and sends
    //          descriptions of them; on request it sends the
    //          compressed file contents.
    //
    //      C: abortFromServer() may be called to interrupt
    //         the session in A or B.

    public void postServerInsert(CheckInJobID inCheckInJobID)
        throws ResourceException, RPCException;
    public void abortFromServer(CheckInJobID inCheckInJobID)
        throws RPCException;
}
