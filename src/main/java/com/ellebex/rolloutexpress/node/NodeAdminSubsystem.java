package com.ellebex.rolloutexpress.node;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.ft.FileTransferException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.node.admin.LogFileSnapshot;
import com.ellebex.rolloutexpress.node.admin.NodeAdminServices;
import com.ellebex.rolloutexpress.node.admin.NodeServiceException;
import com.ellebex.rolloutexpress.node.admin.NodeStatus;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeExecutionManager;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeServiceException;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskID;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskStatus;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskSummary;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;

import java.io.File;
import java.io.OutputStream;

/**
 * The Node Admin Subsystem gives an admin access to node status, log file
 * snapshots, the resource cache and node upgrades.
 */
public class NodeAdminSubsystem
        extends    Subsystem
        implements NodeManagementServices,
                   Messages
{
    //###############
    // Instance data

    private UpgradeExecutionManager mUpgradeManager;

    //####################
    // Configuration keys

    private static final String CONFIG_MAX_LOG_FILE_BYTES =
            "max_log_file_bytes";

    private static final String CONFIG_MAX_UPGRADE_TASK_HISTORY =
            "max_upgrade_task_history";

    private static final String CONFIG_NODE_RESTART_SECONDS =
            "node_restart_seconds";

    private static final String CONFIG_NODE_UPGRADE_APP_TIMEOUT =
            "node_upgrade_app_timeout";

    public static final String CONFIG_PREFIX = "admin.";

    /**
     * Creates a Node Admin Subsystem service registry.
     */
    public NodeAdminSubsystem(Application inApp)
            throws ConfigurationException
    {
        // set the application here so that we can get configuration information
        super(inApp);

        // The work directory must exist before the manager is built, because the manager receives
        // it. A FileTransferException is rethrown as a ConfigurationException, so that is the only
        // checked failure a caller sees.
        try
        {
            // create the work directory for the upgrade manager
            File upgradeWorkDir = NodeUtils.initializeUpgradeDir(inApp);

            // instantiate the Upgrade Execution Manager
            mUpgradeManager = createUpgradeManager(upgradeWorkDir);

        } catch (FileTransferException ftExc)
        {
            throw new ConfigurationException(
                    new ROXMessage(MSG_ERR_INIT_SUBSYSTEM), ftExc);
        }
    }

    /**
     * Allows an alternative upgrade manager to be used.
     */
    protected UpgradeExecutionManager createUpgradeManager(File upgradeWorkDir)
       throws FileTransferException, ConfigurationException
    {
        // Called from the superclass constructor path. An override therefore runs before the
        // overriding subclass's own field initializers.
        return new UpgradeExecutionManager(this, upgradeWorkDir);
    }

    private NodeAdminSubsystem() {}

    //###########################################
    // NodeManagementServices Interface Methods

    public NodeStatus getNodeStatus(AppInstanceID appID)
            throws RPCException, NodeServiceException
    {
        // Only the instance lookup failure is translated here. An RPCException from the remote
        // call passes through unchanged.
        try
        {
            return getServices(appID).getNodeStatus();

        } catch (PersistenceManagerException pmExc)
        {
            throw new NodeServiceException(
                    new ROXMessage(MSG_ADMIN_ERROR_FETCH_NODE_STATUS),
                    pmExc);
        }
    }

    public LogFileSnapshot getLogFileSnapshot(AppInstanceID appID)
            throws RPCException, NodeServiceException
    {
        try
        {
            // A management server is read from the locally configured
            // log file; other nodes are asked through their service.
            AppInstance instance = appID.getByIDQuery().select();

            // Management server snapshots are read from this subsystem's configured log file.
            // Other types are fetched over RPC. Both paths use the same byte limit.
            if (instance.getType().equals(AppType.MS))
            {
                // The default location is empty unless the application is a Server. An unset value
                // yields a File with an empty path.
                File logFileLocation =
                        new File(getConfigLogFileLocation());

                return NodeUtils.getLogFileSnapshot(getConfigMaxLogFileBytes(),
                                                    logFileLocation);
            } else
            {
                return getServices(appID).getLogFileSnapshot(
                        getConfigMaxLogFileBytes());
            }

        } catch (PersistenceManagerException pmExc)
        {
            throw new NodeServiceException(
                    new ROXMessage(MSG_ADMIN_ERROR_FETCH_LOG_SNAPSHOT),
                    pmExc);

        } catch (ConfigurationException confExc)
        {
            throw new NodeServiceException(
                    new ROXMessage(MSG_ADMIN_ERROR_FETCH_LOG_SNAPSHOT),
                    confExc);
        }
    }

    /**
     * Not declared by NodeManagementServices. It delegates to the upgrade manager instead of the
     * node's admin service.
     */
    public void downloadLogFile(AppInstanceID appID, OutputStream destination)
        throws NodeServiceException
    {
        try
        {
            mUpgradeManager.downloadLogFile(appID, destination);
        }
        catch (UpgradeServiceException e)
        {
            throw new NodeServiceException(new ROXMessage(
                                               MSG_ERR_DOWNLOAD_LOG_FILE), e);
        }
    }

    public void clearResourceCache(AppInstanceID appID)
            throws RPCException, NodeServiceException
    {
        try
        {
            getServices(appID).clearResourceCache();

        } catch (PersistenceManagerException pmExc)
        {
            throw new NodeServiceException(
                    new ROXMessage(MSG_ADMIN_ERROR_CLEAR_RES_CACHE), pmExc);
        }
    }

    //############################
    // UpgradeManagerServices

    /**
     * Check if the specified Application's node is running the latest
     * available Upgrade jars.
     */
    public final boolean needsUpgrade( AppInstanceID appID )
        throws UpgradeServiceException
    {
        return mUpgradeManager.needsUpgrade( appID );
    }

    /**
     * Upgrade a node.
     */
    public UpgradeTaskID upgradeNode(AppInstanceID appID)
        throws UpgradeServiceException
    {
        return mUpgradeManager.upgradeNode(appID);
    }

    /**
     * Upgrade multiple nodes as a single task.
     */
    public final synchronized UpgradeTaskID
            upgradeMultipleNodes(AppInstanceID []appIDs)
        throws UpgradeServiceException
    {
        // Synchronized on this subsystem, so concurrent multi-node requests run one at a time.
        // upgradeNode and upgradeEntireNetwork are not synchronized and are not excluded by it.
        return mUpgradeManager.upgradeMultipleNodes(appIDs);
    }

    /**
     * Upgrade all nodes in the network.
     */
    public UpgradeTaskID upgradeEntireNetwork()
        throws UpgradeServiceException
    {
        return mUpgradeManager.upgradeEntireNetwork();
    }

    /**
     * Get an upgrade task status.
     */
    public UpgradeTaskStatus getUpgradeTaskStatus(UpgradeTaskID taskID)
        throws UpgradeServiceException
    {
        return mUpgradeManager.getUpgradeTaskStatus(taskID);
    }

    /**
     * Get a summary of all recent upgrade tasks.
     */
    public UpgradeTaskSummary[] getAllUpgradeTaskSummary()
        throws UpgradeServiceException
    {
        return mUpgradeManager.getAllUpgradeTaskSummary();
    }

    /**
     * Abort an upgrade task.
     */
    public void abortUpgradeTask(UpgradeTaskID taskID)
        throws UpgradeServiceException
    {
        // The interface name abortUpgradeTask maps to the manager's abortTask.
        mUpgradeManager.abortTask(taskID);
    }

    //###############
    // Internal Methods

    private NodeAdminServices getServices(AppInstanceID appID)
            throws RPCException, PersistenceManagerException
    {
        // Every call does a fresh persistence lookup before resolving the NodeAdminServices proxy
        // for the instance's ROX address.
        AppInstance app = appID.getByIDQuery().select();

        return (NodeAdminServices) getApplication().getNetSubsystem()
                .getRPC().getService(app.getRoxAddress(),
                                     NodeAdminServices.class);
    }

    public void registerRPCInterfaces( RPCManager inRPCManager )
            throws RPCException
    {
        // The inherited registrations go first, then this instance is registered to answer
        // NodeManagementServices calls.
        super.registerRPCInterfaces(inRPCManager);

        // Register the NodeManagementServices interface.
        inRPCManager.registerService(NodeManagementServices.class, this);
    }

    //#####################
    // Configuration access

    /**
     * Return the maximum number of upgrade task records to store.
     * @throws ConfigurationException if no config value was specified
     */
    public int getConfigMaxUpgradeTaskHistory()
        throws ConfigurationException
    {
        // Get the maximum upgrade task history size from the configuration.
        return getConfigurationAsInt(CONFIG_MAX_UPGRADE_TASK_HISTORY);
    }

    /**
     * Return the maximum number of bytes to return in a LogFileSnapshot.
     * @throws ConfigurationException if no config value was specified
     */
    public int getConfigMaxLogFileBytes()
        throws ConfigurationException
    {
        return getConfigurationAsInt(CONFIG_MAX_LOG_FILE_BYTES);
    }

    /**
     * Return the number of seconds to wait for a node to restart.
     * @throws ConfigurationException if no config value was specified
     */
    public int getConfigNodeRestartSeconds()
        throws ConfigurationException
    {
        return getConfigurationAsInt(CONFIG_NODE_RESTART_SECONDS);
    }

    /**
     * @see Subsystem#getDefaultConfiguration()
     */
    protected DefaultConfiguration[] getDefaultConfiguration()
    {
        // Stays empty for non-Server applications and when there is no application.
        String logFileLocation = "";

        // Log file may vary based on the app type.
        Application app = getApplication();

        if (app != null)
        {
            // build a path to the log file
            File logFile = new File(new File(app.getHomeDirAbsPath(),
                                             "bin"), "cr_server.out");
            logFileLocation = (app instanceof Server)?
                    logFile.getAbsolutePath() : "";
        }

        // Defaults: 15 task records, 10 * 1024 = 10240 log bytes, 10 restart seconds, and 30 * 60
        // = 1800 upgrade seconds. The log_file_location key is NodeSubsystem's name but is held
        // under this subsystem's prefix, so it has its own value.
        return new DefaultConfiguration[] {

            new DefaultConfiguration(
                NodeSubsystem.CONFIG_LOG_FILE_LOCATION, logFileLocation,
                DOC_CONFIG_LOG_FILE_LOCATION),

            new DefaultConfiguration(
                CONFIG_MAX_UPGRADE_TASK_HISTORY, 15,
                DOC_CONFIG_MAX_UPGRADE_TASK_HISTORY),

            new DefaultConfiguration(
                CONFIG_MAX_LOG_FILE_BYTES, 10 * 1024,
                DOC_CONFIG_MAX_LOG_FILE_BYTES),

            new DefaultConfiguration(
                CONFIG_NODE_RESTART_SECONDS, 10,
                DOC_CONFIG_NODE_RESTART_SECONDS),

            new DefaultConfiguration(
                CONFIG_NODE_UPGRADE_APP_TIMEOUT, 30 * 60,
                DOC_CONFIG_NODE_UPGRADE_APP_TIMEOUT)
        };
    }

    /**
     * @see Subsystem#getConfigurationPropertyPrefix()
     */
    protected String getConfigurationPropertyPrefix()
    {
        return CONFIG_PREFIX;
    }

    private UpgradeExecutionManager getUpgradeManager()
    {
        return mUpgradeManager;
    }

    /**
       Retrieve the location of the Node App log file.
     */
    public String getConfigLogFileLocation()
            throws ConfigurationException
    {
        // Reads this subsystem's copy of log_file_location, not NodeSubsystem's.
        return getConfigurationAsString( NodeSubsystem.CONFIG_LOG_FILE_LOCATION );
    }

    /**
       Retrieve the number of milliseconds to wait for a node application to gracefully stop upon an upgrade
    */
    public long getConfigNodeUpgradeAppTimeout()
            throws ConfigurationException
    {
        // Converts configured seconds to milliseconds: the default 1800 gives 1,800,000. The
        // product is computed in int before widening to long, so it stays exact only up to
        // 2,147,483 seconds.
        return (getConfigurationAsInt(CONFIG_NODE_UPGRADE_APP_TIMEOUT) * 1000);
    }
}
