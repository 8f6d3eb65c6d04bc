package com.ellebex.rolloutexpress.node;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.node.admin.LogFileSnapshot;
import com.ellebex.rolloutexpress.node.admin.NodeServiceException;
import com.ellebex.rolloutexpress.node.admin.NodeStatus;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeServiceException;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskID;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskStatus;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskSummary;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;

/**
 * These are the RPC services interfaces used by the nodes for direct
 * communication from an admin.
 */
public interface NodeManagementServices
    extends RPCInterface
{
    //######
    // NodeAdminService equivalent method definitions

    /**
     * Get the status of a node.
     *
     * @param appID The ID of the AppInstance to fetch status for.
     *
     * @return NodeStatus object.
     */
    public NodeStatus getNodeStatus( AppInstanceID appID )
        throws RPCException, NodeServiceException;

    /**
     * Return a snapshot of the last N bytes of log records written to the
     * log file.  The number of bytes (N) is taken from the configuration.
     *
     * @param appID The ID of the AppInstance to fetch the snapshot for.
     *
     * @return snapshot of the last N bytes of log records.
     */
    public LogFileSnapshot getLogFileSnapshot( AppInstanceID appID )
        throws RPCException, NodeServiceException;

    /**
     * Clear resource cache on the node.
     *
     * @param appID The ID of the AppInstance whose cache is cleared.
     */
    public void clearResourceCache( AppInstanceID appID )
        throws RPCException, NodeServiceException;

    //######
    // NodeUpgradeService equivalent method definitions

    /**
     * Check if the Application's node is running the latest available
     * Upgrade jars.
     */
    public boolean needsUpgrade( AppInstanceID appID )
        throws RPCException, UpgradeServiceException;

    /**
     * Start a task to upgrade a single node.
     */
    public UpgradeTaskID upgradeNode(AppInstanceID appID)
        throws RPCException, UpgradeServiceException;

    /**
     * Start a task to upgrade multiple (perhaps all) nodes.
     */
    public UpgradeTaskID
            upgradeMultipleNodes(AppInstanceID []appInstIDs)
        throws RPCException, UpgradeServiceException;

    /**
     * Start a task to upgrade all nodes in the network.
     */
    public UpgradeTaskID upgradeEntireNetwork()
        throws RPCException, UpgradeServiceException;

    /**
     * Get the status of a task.
     */
    public UpgradeTaskStatus getUpgradeTaskStatus(UpgradeTaskID taskID)
        throws RPCException, UpgradeServiceException;

    /**
     * Abort an upgrade task.
     */
    public void abortUpgradeTask(UpgradeTaskID taskID)
        throws RPCException, UpgradeServiceException;

    /**
     * Get a summary of all recent upgrade tasks.
     */
    public UpgradeTaskSummary[] getAllUpgradeTaskSummary()
        throws RPCException, UpgradeServiceException;
}
