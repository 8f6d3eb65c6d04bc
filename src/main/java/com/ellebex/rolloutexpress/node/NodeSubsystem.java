package com.ellebex.rolloutexpress.node;

import com.ellebex.rolloutexpress.Agent;
import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.net.ft.FileTransferException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.node.admin.NodeAdminServiceImpl;
import com.ellebex.rolloutexpress.node.upgrade.NodeUpgradeManager;
import com.ellebex.util.platform.common.Platform;

import java.io.File;

/**
 * The NodeSubsystem class initializes common node services.
 * Common services include:
 *
 *   -node admin
 *   -node upgrade
 */
public class NodeSubsystem
    extends Subsystem
{

    //###############
    // Instance data

    private File mUpgradeWorkDir;
    /**
     * Both are created in the constructor. registerRPCInterfaces dereferences them.
     */
    private NodeAdminServiceImpl mNodeAdminService;
    private NodeUpgradeManager mNodeUpgradeManager;

    //####################
    // Configuration keys

    public static final String CONFIG_PREFIX = "node.";

    /**
     * NodeAdminSubsystem reuses this key name under its own prefix.
     */
    public static final String CONFIG_LOG_FILE_LOCATION =
            "log_file_location";

    public static final String CONFIG_RESTART_SCRIPT_LOCATION =
            "restart_script_location";

    /**
     * Creates a NodeSubsystem service registry.
     */
    public NodeSubsystem(Application inApp)
        throws ConfigurationException
    {
        // set the application here so that we can get configuration information
        super(inApp);

        // The work directory is assigned before the services are built, so getUpgradeWorkDir
        // already returns it while they are constructed.
        try
        {
            // create the work directory for the upgrade manager
            mUpgradeWorkDir = NodeUtils.initializeUpgradeDir(inApp);

            mNodeAdminService = new NodeAdminServiceImpl(this);

            mNodeUpgradeManager = new NodeUpgradeManager(this);

        } catch (FileTransferException ftExc)
        {
            // Passes the key string directly, where NodeAdminSubsystem wraps the same key in a
            // ROXMessage.
            throw new ConfigurationException(Messages.MSG_ERR_INIT_SUBSYSTEM , ftExc);
        }
    }

    private NodeSubsystem()
    {
    }

    //#####################
    // Configuration access

    /**
       Retrieve the location of the Node App log file.
     */
    public String getConfigLogFileLocation()
            throws ConfigurationException
    {
        return getConfigurationAsString(CONFIG_LOG_FILE_LOCATION);
    }

    /**
       Retrieve the location of the Node restart script file.
     */
    public String getConfigRestartScriptLocation()
            throws ConfigurationException
    {
        return getConfigurationAsString( CONFIG_RESTART_SCRIPT_LOCATION);
    }

    /**
       Retrieve the node upgrade work directory.
    */
    public File getUpgradeWorkDir()
    {
        return mUpgradeWorkDir;
    }

    /**
     * @see Subsystem#getDefaultConfiguration()
     */
    protected DefaultConfiguration[] getDefaultConfiguration()
    {
        String logFileLocation = "";
        String restartScriptLocation = "";

        // Log file and restart script vary based on the app type.
        Application app = getApplication();

        if ( app != null )
        {
            // build a path to the log file
            File logFile = new File(
                new File(app.getHomeDirAbsPath(), "bin"), "cr_ld.out");

            // build a path to the restarter
            File restartScript = new File(
                new File(app.getHomeDirAbsPath(), "bin"), "cr_ld");

            // Agent replaces both defaults. The Win32 check then replaces only the restart script,
            // so a Windows agent gets cr_agent.out with restart.cmd.
            if (app instanceof Agent)
            {
                logFile = new File(
                    new File(app.getHomeDirAbsPath(), "bin"), "cr_agent.out");
                restartScript = new File(
                    new File(app.getHomeDirAbsPath(), "bin"), "cr_agent");

            }
            // windows variation for the restart script.
            if ( Platform.LOCAL.isWin32())
            {
                restartScript = new File(
                    new File( app.getHomeDirAbsPath(), "bin"), "restart.cmd");
            }

            // Both defaults stay empty when there is no application.
            logFileLocation = logFile.getAbsolutePath();
            restartScriptLocation = restartScript.getAbsolutePath();
        }

        return new DefaultConfiguration[] {

            new DefaultConfiguration(
                  CONFIG_LOG_FILE_LOCATION,
                  logFileLocation,
                  Messages.DOC_CONFIG_LOG_FILE_LOCATION ),

            new DefaultConfiguration(
                  CONFIG_RESTART_SCRIPT_LOCATION,
                  restartScriptLocation,
                  Messages.DOC_CONFIG_RESTART_SCRIPT_LOCATION ),
        };
    }

    /**
     * Registers the admin service, then the upgrade manager. Unlike NodeAdminSubsystem,
     * super.registerRPCInterfaces is not called.
     */
    public void registerRPCInterfaces( RPCManager inRPCManager )
            throws RPCException
    {
        mNodeAdminService.registerRPC(inRPCManager);

        mNodeUpgradeManager.registerRPC(inRPCManager);
    }

    /**
     * @see Subsystem#getConfigurationPropertyPrefix()
     */
    protected String getConfigurationPropertyPrefix()
    {
        return CONFIG_PREFIX;
    }
}
