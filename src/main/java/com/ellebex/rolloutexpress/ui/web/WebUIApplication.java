/*
 * Runs the web UI as a client of a remote server. The constructor creates the client net, resource
 * and remote user-database subsystems, takes the first client connection's address and port as the
 * server, activates UI context services on the RPC context manager, and points persistent services
 * at the server's persistence service. It then looks up an RPC proxy for each server interface it
 * needs, turning a null proxy or a failed lookup into ConfigurationException, and only after that
 * creates the WebServerSubsystem and hands itself to ROXServlet. The getters return these handles,
 * while the user, group and permission managers are fetched from the UserDBAdmin on each call.
 * shutdown stops the web server subsystem and then the net subsystem.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.RoxVersions;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.WebUIApplicationInterface;
import com.ellebex.rolloutexpress.config.VariableSettingsManager;
import com.ellebex.rolloutexpress.difference.DifferenceInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.rule.RuleMetaDataManager;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.ContextException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.ConnectionSetupAttribute;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.net.transport.TransportServices;
import com.ellebex.rolloutexpress.node.NodeAdminSubsystem;
import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.persist.PersistentServicesInit;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.RemoteUserDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBAdmin;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.UIContextServices;
import com.ellebex.util.logger.Logger;

import java.util.Hashtable;

public class WebUIApplication extends Application implements StringConstants,
                                               WebUIApplicationInterface {

    public static final String APP_OVERRIDE_VALUE =
        "OverriddenValue";

    /**
     * Every one of these is assigned in the constructor and only read by the getters here; they
     * are protected, so subclasses can reach them as well.
     */
    protected WebServerSubsystem mWebServerSubsystem;
    protected NetSubsystem mNetSubsystem;
    protected RemoteUserDBSubsystem mUserDBSubsystem;
    protected RoxAddress mServerAddress;
    protected UIContextServices mUIContextServices;
    protected PlanInterface mPlanInterface;
    protected DifferenceDBInterface mDifferenceDBInterface;
    protected DifferenceInterface mDifferenceInterface;
    protected NotificationRPCInterface mNotificationInterface;
    protected UserDBAdmin mUserDBAdmin;
    protected SessionManager mSessionManager;
    protected ResourceSubsystem mResourceSubsystem;
    protected RuleMetaDataManager mRuleMetaDataManager;
    protected TransportServices mTransportServices;
    protected VariableSettingsManager mVariableSettingsManager;
    protected InstallDBManager mInstallDBManager;
    protected NodeManagementServices mNodeManagementServices;
    
    
    public WebUIApplication(String[] inCommandLineArgs)
        throws ConfigurationException {

        super(inCommandLineArgs);

        // Initialize the connection to the server
        mNetSubsystem = NetSubsystem.createNetSubsystemForClient(this);
        mResourceSubsystem = new ResourceSubsystem(this);
        mUserDBSubsystem = new RemoteUserDBSubsystem(this);
        // Only the first client connection is used as the server; with none configured the else
        // branch throws ConfigurationException.
        ConnectionSetupAttribute[] clientConns = mNetSubsystem.getClientConnAttributes();
        Logger.debug("Number of client connections: " + clientConns.length, this);
        if (clientConns.length > 0) {
            String serverAddress = clientConns[0].getAddress();
            int serverPort = clientConns[0].getPort();
            Logger.debug("Connecting to Server: " + serverAddress + ":" + 
                serverPort, this);
            // Get an RPC object so we can register services we're going to need
            RPCManager manager = mNetSubsystem.getRPC();
            // Register our own UI context services
            mUIContextServices = new UIContextServices();
            try {
                // The UI context services are activated before any remote lookup; a
                // ContextException is logged and then surfaces as a ConfigurationException with
                // the address message.
                manager.getContextManager().activateServices(mUIContextServices);
            } catch (ContextException ex) {
                Logger.error(ex.toString(), ex, this);
                throw new ConfigurationException("Unable to parse address for server");
            }
            try {
                // An address or port the transport layer cannot use surfaces as TransportException
                // and becomes a ConfigurationException.
                mServerAddress = new RoxAddress(serverAddress, serverPort);
            } catch (TransportException te) {
                throw new ConfigurationException("Unable to parse address for server");
            }
            // Queries (the beans' and the navbar's) go to the server's persistence service.
            PersistentServicesInit.setInitializer(new PersistentServicesInit.Initializer(manager) {
                // mServerAddress is read when getServices runs, not when the initializer is
                // created, and it is already set above, so every persistent query goes to the same
                // server as the other interfaces.
                protected RPCInterface getServices() throws RPCException {
                    return getPersistService(mServerAddress);
                }
            });
            // Now get handles for all persistent RPC interfaces from the server.
            try {
                // Each lookup asks the RPC manager for a proxy of one interface at the server
                // address. A null result is treated as a failed connection, and the first missing
                // interface stops the constructor, so later handles stay unset.
                mPlanInterface = (PlanInterface) mNetSubsystem.getRPC().getService(mServerAddress,
                        PlanInterface.class);
                if (mPlanInterface == null) {
                    throw new ConfigurationException("Problem connecting to the server");
                }
                mDifferenceDBInterface = (DifferenceDBInterface) mNetSubsystem.
                        getRPC().getService(mServerAddress,
                        DifferenceDBInterface.class);
                if (mDifferenceDBInterface == null) {
                    throw new ConfigurationException("Problem connecting to the server");
                }
                mDifferenceInterface = (DifferenceInterface) mNetSubsystem.
                        getRPC().getService(mServerAddress,
                        DifferenceInterface.class);
                if (mDifferenceInterface == null) {
                    throw new ConfigurationException("Problem connecting to the server");
                }
                mNotificationInterface = (NotificationRPCInterface) 
                     mNetSubsystem.getRPC().getService(mServerAddress,
                     NotificationRPCInterface.class);
                if (mNotificationInterface == null) {
                    throw new ConfigurationException("Problem connecting to the server");
                }
                mRuleMetaDataManager = (RuleMetaDataManager) 
                        mNetSubsystem.getRPC().getService(mServerAddress,
                        RuleMetaDataManager.class);
                if (mRuleMetaDataManager == null) {
                    throw new ConfigurationException("Problem connecting to the server");
                }
                mTransportServices = (TransportServices) 
                     mNetSubsystem.getRPC().getService(mServerAddress,
                     TransportServices.class);
                if (mTransportServices == null) {
                    throw new ConfigurationException("Problem connecting to the server");
                }
                mVariableSettingsManager = (VariableSettingsManager) 
                        mNetSubsystem.getRPC().getService(mServerAddress,
                        VariableSettingsManager.class);
                if (mVariableSettingsManager == null) {
                    throw new ConfigurationException("Problem connecting to the server");
                }
                mInstallDBManager = (InstallDBManager) 
                         mNetSubsystem.getRPC().getService(mServerAddress,
                         InstallDBManager.class);
                if (mInstallDBManager == null) {
                    throw new ConfigurationException("Problem connecting to the server");
                }
                mNodeManagementServices = (NodeManagementServices) 
                     mNetSubsystem.getRPC().getService(mServerAddress,
                     NodeManagementServices.class);
                if (mNodeManagementServices == null) {
                    throw new ConfigurationException("Problem connecting to the server");
                }
                // The user admin and session manager come from the remote user-database subsystem
                // rather than the RPC manager, but they fail the same way on null.
                mUserDBAdmin = mUserDBSubsystem.getUserDBAdmin(mServerAddress);
                if (mUserDBAdmin == null) {
                    throw new ConfigurationException("Problem connecting to the server");
                }
                mSessionManager = mUserDBSubsystem.getSessionManager(mServerAddress);
                if (mSessionManager == null) {
                    throw new ConfigurationException("Problem connecting to the server");
                }
            } catch (RPCException te) {
                // A stack trace is printed only for RPC failures; a ClassCastException, where a
                // proxy is not of the expected interface, becomes the same ConfigurationException
                // without one.
                te.printStackTrace();
                throw new ConfigurationException("Problem connecting to the server");
            } catch (ClassCastException te) {
                throw new ConfigurationException("Problem connecting to the server");
            }
            Logger.debug("Create WebServerSubsystem, and register with servlet", this);
            // Built only once every server handle exists, because its constructor starts Tomcat
            // and asks this application for its plugin subsystem while loading login and plugin
            // listeners.
            mWebServerSubsystem= new WebServerSubsystem(this);
            // ROXServlet keeps the application statically, so every servlet request works against
            // this single instance.
            ROXServlet.setApplication(this);
            Logger.debug("Set ROXServlet application", this);
            Logger.debug("Finished initialization of ROX WebUIApplication", this);
        } else {
            // Reached when no client connection is configured, so no server address is available.
            throw new ConfigurationException("Unable to parse address for server");
        }
    }

    protected String getUsageString() {
        return "WebUIApplication";
    }

    protected String getVersionString() {
        // getRoxVersionString returns this same value to callers.
        return RoxVersions.MS_VERSION;
    }

    public String getRoxVersionString() {
        return getVersionString();
    }

    /**
     * Empty body, so an exit request through this hook does not end the process.
     */
    protected void exitProcess(int inExitCode) {
        // let it die gracefully
    }

    protected void shutdown() throws EllebexShutdownException {
        // The web server subsystem is stopped before the net subsystem it was built on, and both
        // must exist, so this relies on the constructor having completed.
        mWebServerSubsystem.shutdown();
        mNetSubsystem.shutdown();
    }

    /** 
     * Returns the configuration override for the given tag.
     *
     * @param inConfigurationTag The tag name for the configuration property
     *
     * @return The configuration property to use for this application
     */
    public String overrideConfiguration(String inConfigurationTag) {
        // Passes straight through to Application with no override of its own.
        return super.overrideConfiguration(inConfigurationTag);
    }

    protected void buildConfigurationFilesForSubsystems(Hashtable inTable)
        throws ConfigurationException {
        // Only WebServerSubsystem's configuration is added to the table, so its TomcatHome and
        // navbarFile settings are the ones generated for this application.
        Subsystem.addConfigurationForSubsystem(
                                               inTable,
                                               WebServerSubsystem.class);
    }

    public WebServerSubsystem getWebServerSubsystem() {
        return mWebServerSubsystem;
    }

    public NetSubsystem getNetSubsystem() {
        return mNetSubsystem;
    }

    public PlanInterface getPlanInterface() {
        return mPlanInterface;
    }

    public DifferenceDBInterface getDifferenceDBInterface() {
        return mDifferenceDBInterface;
    }

    public DifferenceInterface getDifferenceInterface() {
        return mDifferenceInterface;
    }

    public NotificationRPCInterface getNotificationInterface() {
        return mNotificationInterface;
    }

    public UserManager getUserManager() {
        // Fetched from mUserDBAdmin on every call rather than cached, as are the group and
        // permission managers below.
        return mUserDBAdmin.getUserManager();
    }

    public GroupManager getUserGroupManager() {
        return mUserDBAdmin.getGroupManager();
    }

    public PermissionManager getUserPermissionManager() {
        return mUserDBAdmin.getPermissionManager();
    }

    public SessionManager getUserSessionManager() {
        return mSessionManager;
    }

    public RuleMetaDataManager getRuleMetaDataManager() {
        return mRuleMetaDataManager;
    }

    public TransportServices getTransportServices() {
        return mTransportServices;
    }

    public VariableSettingsManager getVariableSettingsManager() {
        return mVariableSettingsManager;
    }

    public InstallDBManager getInstallDBManager() {
        return mInstallDBManager;
    }

    public NodeManagementServices getNodeManagementServices() {
        return mNodeManagementServices;
    }

    /**
     * Always null, since this application creates no node admin subsystem.
     */
    public NodeAdminSubsystem getNodeAdminSubsystem() {
        return null;
    }

    public UIContextServices getUIContextServices() {
        return mUIContextServices;
    }

    public ResourceSubsystem getResourceSubsystem() {
        return mResourceSubsystem;
    }

    public static void main(String[] args) {
        try {
            // start runs only after construction succeeds; any exception, such as a
            // ConfigurationException when no server is reachable, is printed and main returns.
            WebUIApplication mApp = new WebUIApplication(args);
            mApp.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
