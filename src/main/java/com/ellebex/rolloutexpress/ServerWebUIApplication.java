package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.config.VariableSettingsManager;
import com.ellebex.rolloutexpress.difference.DifferenceInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.rule.RuleMetaDataManager;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.ContextException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportServices;
import com.ellebex.rolloutexpress.node.NodeAdminSubsystem;
import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.persist.DatabaseMaintenanceApplication;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBAdmin;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.UIContextServices;
import com.ellebex.rolloutexpress.ui.web.ROXServlet;
import com.ellebex.rolloutexpress.ui.web.StringConstants;
import com.ellebex.rolloutexpress.ui.web.WebServerSubsystem;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;

import java.util.HashSet;

/**
 * This class derives from the ROX Server application and includes all the
 * services required of a server, plus the extra services required by the
 * web UI.
 */
public class ServerWebUIApplication extends Server implements StringConstants, 
        WebUIApplicationInterface {
    ////////////////////////////////////////////////////////////////////////////
    //
    // Member variables.
    //
    ////////////////////////////////////////////////////////////////////////////
    /**
     * The web server.
     */
    protected WebServerSubsystem            mWebServerSubsystem;

    /**
     * The context manager.
     */
    protected UIContextServices             mUIContextServices;
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Cached interfaces
    //
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * A cached instance of the UserManager.
     */
     protected UserManager                    mUserManager;

    /**
     * A cached instance of the UserGroupManager.
     */
     protected GroupManager                   mGroupManager;

    /**
     * A cached instance of the UserPermissionManager.
     */
     protected PermissionManager              mPermissionManager;

    /**
     * A cached instance of the UserSessionManager.
     */
     protected SessionManager                 mSessionManager;
     
    /**
     * A cache of the RuleMetaDataManager
     */
     protected RuleMetaDataManager            mRuleMetaDataManager;
     
    /**
     * Cache of the TransportServices
     */
     protected TransportServices              mTransportServices;
     
    /**
     * Cache of the VariableSettingsManager
     */
     protected VariableSettingsManager        mVariableSettingsManager;
     
    /**
     * Cache of the InstallDBManager
     */
     protected InstallDBManager               mInstallDBManager;
     
    /**
     * Cache of the NodeManagementServices
     */
     protected NodeManagementServices         mNodeManagementServices;
     
    ////////////////////////////////////////////////////////////////////////////
    //
    // Static member variables.
    //
    ////////////////////////////////////////////////////////////////////////////
    /**
     * The version added to the set of compatible versions.
     */
    private static final String             AVALON_VERSION = "5.2";

    /**
     * The configuration flag to invoke the Database Maintenance Application.
     */
    private static final String             DBM_INVOKE_CONFIG   = 
                                            "dbm.invoke";
    
    /**
     * Constructor.
     *
     * @param inCommandLineArgs The command line arguments passed to the main()
     *                          method.
     *
     * @throws ConfigurationException if the Server could not be created.
     */
    public ServerWebUIApplication(String[] inCommandLineArgs)
      throws ConfigurationException
    {
        // The caches below read mUserDB and the net subsystem, which this class only inherits, so
        // every lookup depends on state the superclass constructor leaves in place.
        super(inCommandLineArgs, false);
        try {
            // Each manager is fetched once here, so the getters below hand out the same instance
            // on every call without another lookup.
            UserDBAdmin userDBAdmin = mUserDB.getLocalUserDBAdmin();
            mUserManager = userDBAdmin.getUserManager();
            mGroupManager = userDBAdmin.getGroupManager();
            mPermissionManager = userDBAdmin.getPermissionManager();
            mSessionManager = mUserDB.getLocalSessionManager();
            
            // Each service is looked up on the local address and cast to the class that was asked
            // for, so the cast relies on getLocalService returning an implementation of that
            // class.
            mRuleMetaDataManager = (RuleMetaDataManager)getNetSubsystem().getRPC()
              .getLocalService(RoxAddress.local,
                RuleMetaDataManager.class);
            mTransportServices = (TransportServices)getNetSubsystem().getRPC()
              .getLocalService(RoxAddress.local, 
                TransportServices.class);
            mVariableSettingsManager = (VariableSettingsManager)getNetSubsystem()
              .getRPC().getLocalService(RoxAddress.local, 
                VariableSettingsManager.class); 
            mInstallDBManager = (InstallDBManager)getNetSubsystem().getRPC()
              .getLocalService(RoxAddress.local, 
                InstallDBManager.class);
            
            mNodeManagementServices = (NodeManagementServices)getNetSubsystem()
              .getRPC().getLocalService(RoxAddress.local, 
                NodeManagementServices.class);
            
            // The web server subsystem receives this application while some of its fields may
            // still be unset, because ROXServlet.setApplication and postInit have not yet run.
            mWebServerSubsystem = new WebServerSubsystem(this);

            mUIContextServices = new UIContextServices();

            // A ContextException is logged here and turned into a ConfigurationException. That
            // exception is then caught by the outer handler along with every other exception
            // thrown in this block.
            try {
              // activate the context manager service
              getNetSubsystem().getRPC().getContextManager()
                .activateServices(mUIContextServices);
            } catch (ContextException ex) {
              // the context services could not be activated
              Logger.error(ex.toString(),ex,this);
              throw new ConfigurationException("BOO");
            }
          
            // The servlet reaches the application through this static setter, which runs only
            // after the context services have been activated.
            ROXServlet.setApplication(this);
            
        } catch (Exception e) {
            // Exceptions from the block above are logged and rethrown as a
            // ConfigurationException, so construction does not continue.
            Logger.error("Error", e, this);
            throw new ConfigurationException(e.toString());
        }
        
        // postInit runs only once the block above has completed.
        postInit();
    }


    /**
     * Runs the Database Maintenance Application (if configured) and the
     * consistency checker before startup, exiting the process if either fails.
     *
     * @param inCommandLineArgs The args passed to the main method of the
     *        application.
     */
    protected void preStartProcessing(String[] inCommandLineArgs)
    {
        // Get the setting about whether to use the DBM
        boolean invokeDatabaseMaintenance = false;
        // If the setting cannot be read, the flag stays false and maintenance is skipped with a
        // warning. Boolean.valueOf gives true only for the text "true" in any letter case; null
        // and any other text give false.
        try 
        {
            // Read the config setting
            invokeDatabaseMaintenance =
                Boolean.valueOf(getConfiguration(DBM_INVOKE_CONFIG));
        } 
        catch (ConfigurationException e) 
        {
            if (Logger.isWarnEnabled(this)) 
            {
                Logger.warn(MessageManager.messageAsString("app.MSG_INVOKE_CONFIG_READ_FAILED"),this);
            }

        }

        // Check whether to run the DBM
        if (invokeDatabaseMaintenance) 
        {
                if (Logger.isInfoEnabled(this))
                {
                    Logger.info(MessageManager.messageAsString("app.DBM_STARTED"),this);
                }

                // Maintenance runs before the consistency checker, so the checker sees the
                // database as maintenance left it.
                int dBMExitCode = DatabaseMaintenanceApplication.invoke(inCommandLineArgs, this);
        
                if (dBMExitCode != 0)
                {
                    //If the database maintenance fails the server must abort.
                    if (Logger.isErrorEnabled(this))
                    {
                        Logger.error(
                                    new ROXMessage("app.DBM_FAILED", 
                                                new Integer[] {new Integer(dBMExitCode)}).toString(),this);
                    }
                    // The process ends with the maintenance tool's own exit code, so the caller
                    // can tell which step failed and why.
                    System.exit(dBMExitCode);
                }
                if (Logger.isInfoEnabled(this))
                {
                    Logger.info(MessageManager.messageAsString("app.DBM_SUCCESSFULL"),this);
                }
        }
        else
            {
            if (Logger.isInfoEnabled(this))
                {
                    Logger.info(MessageManager.messageAsString("app.DBM_SKIPPED"),this);
                }
            }
        // Runs the consistency checker and aborts if it fails.
        if (Logger.isInfoEnabled(this))
            {
                Logger.info(MessageManager.messageAsString("app.CC_INVOKED"),this);
            }

        // The consistency checker runs on every start, whether or not maintenance was configured.
        // Any nonzero code stops the process with that same code.
        int exitCode = ConsistencyChecker.invoke(inCommandLineArgs);
        if (exitCode != 0)
            {
                //If the consistency check fails the server must abort.
                if (Logger.isErrorEnabled(this))
                    {
                        Logger.error(
                                     new ROXMessage("app.CC_FAILED", 
                                                    new Integer[] {new Integer(exitCode)}).toString(),this);
                    }
                //abort
                System.exit(exitCode);
            }
        if (Logger.isInfoEnabled(this))
            {
                Logger.info(MessageManager.messageAsString("app.CC_SUCCESSFULL"),this);
            }
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Subsystem Lifecycle Methods
    //
    // ////////////////////////////////////////////////////////////////////////
    
    /**
     * Shutdown all of the subsystems.
     *
     * @throws EllebexShutdownException if anything goes wrong during the shutdown
     * of any of the subsystems.
     */
    protected void shutdown()
      throws EllebexShutdownException
    {
        // The superclass shuts down first. The web server subsystem, if it was created, is shut
        // down even if the superclass throws.
        try {
            super.shutdown();
        } finally {
            // handle the other subsystem
            if (mWebServerSubsystem != null) {
                mWebServerSubsystem.shutdown();
            }
        }
    }
    
    // ////////////////////////////////////////////////////////////////////////
    //
    // Subsystem access methods
    //
    // ////////////////////////////////////////////////////////////////////////

    public WebServerSubsystem getWebServerSubsystem() {
        return mWebServerSubsystem;
    }

    public UIContextServices getUIContextServices(){
        return mUIContextServices;
    }

    /**
     * Retrieve a local instance of the DifferenceDBInterface
     *
     * @return the local DifferenceDBInterface
     */
    public DifferenceDBInterface getDifferenceDBInterface() {
        // mDiffDB, mDiffEngine and mNotificationManager are inherited fields and are not looked up
        // by this class.
        return mDiffDB;
    }

    /**
     * Retrieve a local instance of the DifferenceInterface
     *
     * @return the local DifferenceInterface
     */
    public DifferenceInterface getDifferenceInterface() {
        return mDiffEngine;
    }

    /**
     * Retrieve a local instance of the Notification RPC Interface.
     *
     * @return the local Notification RPC Interface
     */
    public NotificationRPCInterface getNotificationInterface() {
        return mNotificationManager;
    }

    public UserManager getUserManager() {
        return mUserManager;
    }

    public GroupManager getUserGroupManager() {
        return mGroupManager;
    }

    public PermissionManager getUserPermissionManager() {
        return mPermissionManager;
    }

    public SessionManager getUserSessionManager() {
        return mSessionManager;
    }   

    public RuleMetaDataManager getRuleMetaDataManager(){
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

    public NodeAdminSubsystem getNodeAdminSubsystem() {
        return mNodeAdminSubsystem;
    }
    
    public PlanInterface getPlanInterface() {
        // The plan subsystem is returned as the PlanInterface.
        return getPlanSubsystem();
    }  

    public String getRoxVersionString() {
        return getVersionString();
    }
 
    public static void main(String[] args){
        try{
            // A construction failure stops start from running; the stack trace goes to standard
            // error and main returns.
            ServerWebUIApplication mApp = new ServerWebUIApplication(args);
            mApp.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public HashSet getCompatibleVersions(){
        
        // The version is added to the very set the superclass returns, and that set is what this
        // method returns. Adding a version that is already there leaves the set unchanged.
        HashSet supportedVersionSet = super.getCompatibleVersions();
        
        supportedVersionSet.add(AVALON_VERSION);
        
        return supportedVersionSet;
    }

}
