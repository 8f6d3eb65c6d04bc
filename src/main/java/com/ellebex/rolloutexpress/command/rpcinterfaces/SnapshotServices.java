package com.ellebex.rolloutexpress.command.rpcinterfaces;

import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotPurgeData;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotSet;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * IDL for RPC Interface for handling undo snapshots - including scaling,
 * de-scaling, and deletion of scaled data.
 */
public interface SnapshotServices extends RPCInterface
{
    /**
     * @param   purgeData describes sticky data that needs to be purged at the server
     * on the agent host.
     * @param   streams is a set of SnapshotStreams that were used to actually
     * snapshot the state - returned to the sever for post-processing.  If this is
     * null, then the state will not be uploaded to the server (if it has not been
     * already).   If purgeData is no longer valid, it will be deleted regardless
     * of whether this operation is stream or not.
     * @throws  RPCException indicating some underlying problem with the RPC.
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     */
    public void snapshot(SnapshotPurgeData purgeData, SnapshotSet streams) 
        throws RPCException, CommandExecutionErrorException;

    /**
     * @param   purgeData describes sticky data that needs to be purged at the 
     * server on the agent host.
     * @throws  RPCException indicating some underlying problem with the RPC.
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     */
    public void purgeSnapshots(SnapshotPurgeData purgeData)
        throws RPCException, CommandExecutionErrorException;
}
