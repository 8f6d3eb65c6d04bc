package com.ellebex.rolloutexpress.node.admin;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * Interface for the public admin RPC services available for a node
 */
public interface NodeAdminServices extends RPCInterface
{
    /**
     * Returns a public view of the status of the node that is used to show the
     *        current status of the node.
     * @return a populated NodeStatus object containing the status of the node
     */
    public NodeStatus getNodeStatus() throws RPCException, NodeServiceException;

    /**
     * Returns a snapshot of the log file
     * @param inLastNBytes the number of bytes that the snapshot must be of (the last part of the file)
     * @return a LogFileSnapshot object
     */
    public LogFileSnapshot getLogFileSnapshot(int inLastNBytes) throws RPCException, NodeServiceException;
    
    /**
     * clears out all non locked resources from the cache
     */
    public void clearResourceCache() throws RPCException, NodeServiceException;
}
