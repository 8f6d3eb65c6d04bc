package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.ContextException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetUpdateListener;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;
import com.sun.n1.sps.userdb.UserDBLoginModule;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * The top-level subsystem class for the User Database.  This class
 * packages together various services provided by this subsystem, into a
 * single, easily managed collection.
 *
 */
public class UserDBSubsystem extends RemoteUserDBSubsystem implements
                                                          StringConstants {

    ////
    // Message Keys
    ////
    /** no persistence manager */
    private static final String MSG_NO_PERSISTENCE_MANAGER =
        "userdb.NO_PERSISTENCE_MANAGER";
    /** no notification manager */
    private static final String MSG_NO_NOTIFICATION_MANAGER =
        "userdb.NO_NOTIFICATION_MANAGER";
    /** unregistered class map */
    private static final String MSG_UNREGISTERED_CLASS_MAP =
        "userdb.UNREGISTERED_CLASS_MAP";
    /** service registration error */
    private static final String MSG_SERVICE_REG_ERROR =
        "userdb.SERVICE_REG_ERROR";
    /** cannot find local admin */
    private static final String MSG_NO_LOCAL_ADMIN =
        "userdb.NO_LOCAL_ADMIN";
    /** cannot find local session manager */
    private static final String MSG_NO_LOCAL_SESSION_MANAGER =
        "userdb.NO_LOCAL_SESSION_MANAGER";
    /** session validator registration error */
    private static final String MSG_SESSION_VALIDATOR_REG_ERROR =
        "userdb.SESSION_VALIDATOR_REG_ERROR";
    /** session manager registration error */
    private static final String MSG_SESSION_MANAGER_REG_ERROR =
        "userdb.SESSION_MANAGER_REG_ERROR";
    /** access control provider registration error */
    private static final String MSG_ACCESS_CONTROL_PROVIDER_REG_ERROR =
        "userdb.ACCESS_CONTROL_PROVIDER_REG_ERROR";
    /** the subsystem name */
    private static final String MSG_SUBSYSTEM_NAME =
        "userdb.SUBSYSTEM_NAME";
    /** config error message */
    private static final String MSG_INVALID_LOGIN_CONFIG =
        "userdb.INVALID_LOGIN_CONFIG";

    ////
    // Configuration variables.
    ////
    public static final String CONFIG_VARNAME_SESSION_TIMEOUT =
        "userdb.sessionTimeout";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final int DEFAULT_CONFIG_SESSION_TIMEOUT =
        30 * 60 * 1000; // 30 minutes

    public static final String CONFIG_VARNAME_REAPER_INTERVAL =
        "userdb.reaperInterval";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final int DEFAULT_CONFIG_REAPER_INTERVAL =
        60 * 60 * 1000; // 60 minutes


    /**
     * The comma-separated list of login configurations to be used by the
     * User Database, kept in the listed order. Each listed name must be
     * declared in the JAAS login configuration.
     */
    public static final String CONFIG_VARNAME_AUTH_MODULES =
        "userdb.authModules";
    /**
     * A single entry. initLoginConfigs requires that the platform JAAS configuration does not
     * declare it.
     */
    private static final String DEFAULT_CONFIG_AUTH_MODULES = "internal";

    /**
     * Flag to enable or disable session variable persistence.
     */
    public static final String CONFIG_VARNAME_SESSION_VAR_PERSIST =
        "userdb.enableSessionVariablePersist";
    private static final boolean DEFAULT_CONFIG_SESSION_VAR_PERSIST = true;

    /**
     * Returned by getDefaultConfiguration(). These values apply when a variable is not set.
     */
    private static DefaultConfiguration[] sDefaultConfiguration = {
        new DefaultConfiguration(CONFIG_VARNAME_SESSION_TIMEOUT,
                                 DEFAULT_CONFIG_SESSION_TIMEOUT,
                                 DOC_CONFIG_SESSION_TIMEOUT),
        new DefaultConfiguration(CONFIG_VARNAME_REAPER_INTERVAL,
                                 DEFAULT_CONFIG_REAPER_INTERVAL,
                                 DOC_CONFIG_REAPER_INTERVAL),
        new DefaultConfiguration(CONFIG_VARNAME_SESSION_VAR_PERSIST,
                                 DEFAULT_CONFIG_SESSION_VAR_PERSIST,
                                 DOC_CONFIG_SESSION_VAR_PERSIST),
        new DefaultConfiguration(UserDBSubsystem.CONFIG_VARNAME_AUTH_MODULES,
                                 DEFAULT_CONFIG_AUTH_MODULES,
                                 DOC_CONFIG_AUTH_MODULES),
    };

    /**
     * Both fields are filled only by initLoginConfigs. A name is present in one exactly when it is
     * present in the other.
     */
    private Hashtable mLoginConfigs = new Hashtable();
    private LoginConfiguration[] mOrderedConfigs;

    private RemoteUserDBAdmin        mLocalUserDBAdmin;
    private SessionManager           mLocalSessionManager;
    private AccessControlManager     mAccessControlManager;
    private Authenticator            mAuthenticator;
    private SessionTable             mSessionTable;
    private AdminServicesManager     mAdminServicesManager;
    private FolderAccessControlManagerImpl mFolderAccessControlManager;


    /**
     * Default constructor
     */
    private UserDBSubsystem() {}


    /**
     * Construct a User Database subsystem based on the parent
     * application.
     *
     * @param inApplication the parent application to associate this
     * subsystem with.
     *
     * @exception ConfigurationException if an error occurs
     * constructing or configuring this subsystem.
     */
    public UserDBSubsystem(Application inApplication)
        throws ConfigurationException {
        // Null persistence manager and listener are replaced by the application's own. Access
        // control is installed.
        this(inApplication, null, true, null);
    }


    /**
     * Construct a User Database subsystem based on the parent
     * application.
     *
     * @param inApplication the parent application to associate this
     * subsystem with.
     * @param pm the persistence manager (by default retrieved from
     * inApplication).
     * @param installAccessProvider flag specifying whether or not
     * access controls should be installed.
     * @param listener the session listener, used for session creation
     * and termination events.
     *
     * @exception ConfigurationException if an error occurs
     * constructing or configuring this subsystem.
     */
    public UserDBSubsystem(Application inApplication,
                           PersistenceManager pm,
                           boolean installAccessProvider,
                           SessionListener listener)
        throws ConfigurationException {

        super(inApplication);

        // get the persistence manager
        if (pm == null) {
            pm = initPersistenceLayer(inApplication);
        }

        // get the session listener
        if (listener == null) {
            listener = initSessionListener(inApplication);
        }

        // initialize the admin services
        setAdminServicesManager(initAdminServices(pm, getRPCManager()));

        // get the local UserDBAdmin
        setLocalUserDBAdmin(initLocalUserDBAdmin());

        // initialize authenticator
        setAuthenticator(initAuthenticator());

        // initialize (pre)session services
        setSessionTable(initSessionServices(getRPCManager(), listener, pm));

        // When installAccessProvider is false, the access control manager receives a null RPC
        // manager.
        RPCManager rpc =
            installAccessProvider ? getRPCManager() : null;

        // This must run before initAccessControlManager, which registers a folder listener through
        // mFolderAccessControlManager. Without it that call would dereference null.
        setFolderAccessControlManager(newFolderAccessManager());
        // initialize access-control
        setAccessControlManager(initAccessControlManager(rpc, inApplication));

        // get the local session manager
        setLocalSessionManager(initLocalSessionManager());

        // initialize login configs
        initLoginConfigs();

        // complete session services creation
        postSessionInit();
    }

    /**
     * Installs a process-wide JAAS Configuration wrapper before the configured names are checked.
     * If a later check throws, the wrapper stays installed.
     */
    private void initLoginConfigs() throws ConfigurationException {
        try {
            Configuration defaultConfig = Configuration.getConfiguration();
            // If the current configuration is already a JAASConfiguration, for example from an
            // earlier construction, it is unwrapped to its delegate so that wrappers do not nest.
            if (defaultConfig instanceof JAASConfiguration) {
                defaultConfig = ((JAASConfiguration)defaultConfig).getDelegate();
            }
            defaultConfig.refresh();
            // The name "internal" is reserved. Later lookups go through the wrapper installed
            // below, so with the default "internal" value that entry resolves only if the wrapper
            // supplies it. A platform entry with the same name is therefore rejected.
            if (null != defaultConfig.getAppConfigurationEntry("internal")) {
                throw new ConfigurationException("userdb.LOGIN_CONFIG_INTERNAL_INVALID");
            } else {
                Configuration.setConfiguration(new JAASConfiguration(defaultConfig));
            }
            String loginConfigs = getConfigurationAsString(CONFIG_VARNAME_AUTH_MODULES);
            if (StringUtil.isEmpty(loginConfigs)) {
                throw new ConfigurationException("userdb.NO_LOGIN_CONFIG");
            }
            // Names are not trimmed, so "internal, ldap" looks up " ldap" with the leading space.
            // Trailing empty segments are dropped by split, so "internal," gives one name.
            String[] configs = loginConfigs.split(",");
            LinkedList list = new LinkedList();
            for (int i = 0; i < configs.length; i++) {
                validateAndAddLoginConfig(list, configs[i]);
            }
            // A value made only of commas, such as ",", passes the isEmpty check but splits into
            // an empty array and yields no configurations. This check catches that case.
            if (mLoginConfigs.isEmpty()) {
                throw new ConfigurationException("userdb.NO_LOGIN_CONFIG");
            }

            // The array keeps the configured order, for example "internal,ldap" gives [internal,
            // ldap]. The Hashtable only serves lookups by name.
            mOrderedConfigs = (LoginConfiguration[])list.toArray(new LoginConfiguration[list.size()]);
        } catch (SecurityException e) {
            throw new ConfigurationException("userdb.ERR_INIT_LOGIN_CONFIG",e);
        }
    }

    private void validateAndAddLoginConfig(LinkedList  list,String inLoginConfigName)
        throws ConfigurationException {

        // Duplicates such as "internal,internal" are rejected rather than collapsed.
        if (mLoginConfigs.containsKey(inLoginConfigName)) {
            throw new ConfigurationException("userdb.DUPLICATE_LOGIN_CONFIG",
                                             new Object[] {inLoginConfigName});
        } else {
            AppConfigurationEntry[] configs=
                Configuration.getConfiguration().getAppConfigurationEntry(inLoginConfigName);
            // JAAS returns null for a name that has no entry.
            if (configs == null) {
                throw new ConfigurationException("userdb.LOGIN_CONFIG_NOT_CONFIGURED",
                                                 new Object[] {inLoginConfigName} );
            } else {
                boolean includesInternal = false;
                for (int i = 0; i < configs.length; i++) {
                    // A configuration counts as including the internal database if any of its
                    // modules is UserDBLoginModule, whatever that module's control flag is.
                    if (UserDBLoginModule.class.getName().equals(configs[i].getLoginModuleName())) {
                        includesInternal = true;
                        break;
                    }
                }
                LoginConfiguration loginConfig = new LoginConfiguration(inLoginConfigName, includesInternal);
                list.add(loginConfig);
                mLoginConfigs.put(inLoginConfigName, loginConfig);
            }
        }
    }

    /**
     * Returns whether the named configuration uses UserDBLoginModule. A null or unknown name
     * throws. The message lists the known names joined by commas, in Hashtable key order rather
     * than the configured order.
     */
    boolean validateLoginConfig(String loginConfigName) throws UserDBException {
        LoginConfiguration loginConfig;
        if (loginConfigName != null &&
            (loginConfig = getLoginConfigForName(loginConfigName)) != null) {
            return loginConfig.includesInternal();
        }

        throw new
            UserDBException(new
                            ROXMessage(MSG_INVALID_LOGIN_CONFIG,
                                       loginConfigName,
                                       Util.getStringFromArray(mLoginConfigs.keySet().toArray(),",")),
                            null,
                            0);
    }

    /**
     * Hook to allow others to include their own overridden variants of the
     * FolderAccessControlManagers.
     *
     * @return a new FolderAccessControlManager instance.
     */
    protected FolderAccessControlManagerImpl newFolderAccessManager()
    {
        // This runs from the constructor, so an override executes before the overriding subclass's
        // field initializers have run.
        return new FolderAccessControlManagerImpl(this);
    }

    /////////////////////////////////////////////////////////////
    // private initializers

    /**
     * get the persistence manager.  throws an exception if not
     * available.
     */
    private PersistenceManager initPersistenceLayer(
        Application app)
        throws ConfigurationException {

        try {
            return app.getPMSubsystem();
        } catch (UnsupportedSubsystemException e) {
            throw configError(MSG_NO_PERSISTENCE_MANAGER, e);
        }
    }


    private SessionListener initSessionListener(
        Application app)
        throws ConfigurationException {

        try {
            return new SessionListener.Notifier(app.getNotificationManager());
        } catch (UnsupportedSubsystemException e) {
            throw configError(MSG_NO_NOTIFICATION_MANAGER, e);
        }
    }


    /**
     * Initialize the admin services.
     *
     * @param pm the persistence manager to use.
     * @param rpc the RPC manager to register the services in.
     */
    private AdminServicesManager initAdminServices(
        PersistenceManager pm,
        RPCManager rpc)
        throws ConfigurationException {

        AdminServicesManager services = null;

        try {
            services = new AdminServicesManager(pm, this);
        } catch (ClassMapException e) {
            throw configError(MSG_UNREGISTERED_CLASS_MAP, e);
        }


        // Each services object is registered under both its manager and its plain interface. If a
        // later registration fails, the earlier ones are not undone here.
        try {
            // provide the GroupManagerService
            GroupServicesImpl groupServices = services.getGroupServices();
            rpc.registerService(GroupManagerService.class,
                                groupServices);
            rpc.registerService(GroupService.class,
                                groupServices);

            // provide the UserManagerService
            UserServicesImpl userServices = services.getUserServices();
            rpc.registerService(UserManagerService.class,
                                userServices);
            rpc.registerService(UserService.class,
                                userServices);

            // provide the PermissionManagerService
            PermissionServicesImpl permissionServices =
                services.getPermissionServices();
            rpc.registerService(PermissionManagerService.class,
                                permissionServices);
            rpc.registerService(PermissionService.class,
                                permissionServices);
        } catch (RPCException e) {
            throw configError(MSG_SERVICE_REG_ERROR, e);
        }

        return services;
    }


    /**
     * get the local user db admin object.
     */
    private RemoteUserDBAdmin initLocalUserDBAdmin()
        throws ConfigurationException {
        try {
            return (RemoteUserDBAdmin)getUserDBAdmin(RoxAddress.local);
        } catch (RPCException e) {
            throw configError(MSG_NO_LOCAL_ADMIN, e);
        }
    }


    /**
     * The construction of the session services is spread over
     * the initSessionServices() and postSessionInit() methods.
     */
    private void postSessionInit()
        throws ConfigurationException {
        try {
            mLocalUserDBAdmin.initSessionServices(getRPCManager(),
                                                  RoxAddress.local);
        } catch (RPCException e) {
            throw configError(MSG_NO_LOCAL_ADMIN, e);
        }

    }


    /**
     * Returns the local user db admin object.
     */
    public UserDBAdmin getLocalUserDBAdmin() {
        return mLocalUserDBAdmin;
    }


    private void setLocalUserDBAdmin(RemoteUserDBAdmin admin) {
        mLocalUserDBAdmin = admin;
    }


    /**
     * get the local session manager
     */
    private SessionManager initLocalSessionManager()
        throws ConfigurationException {
        try {
            return getSessionManager(RoxAddress.local);
        } catch (RPCException e) {
            throw configError(MSG_NO_LOCAL_SESSION_MANAGER, e);
        }
    }


    /**
     * Returns the local session manager.
     */
    public SessionManager getLocalSessionManager() {
        return mLocalSessionManager;
    }


    private void setLocalSessionManager(SessionManager admin) {
        mLocalSessionManager = admin;
    }


    /**
     * initialize the authenticator
     */
    private Authenticator initAuthenticator() {
        return new DefaultAuthenticator(this);
    }


    /**
     * initialize (pre)session services: the SessionTable and
     * the SessionManagerService.
     * @param rpc the rpc manager.
     * @param inPM the persistence manager.
     */
    private SessionTable initSessionServices(
        RPCManager rpc,
        SessionListener listener,
        PersistenceManager inPM)
        throws ConfigurationException {

        SessionTable sessionTable;
        try {
            // Timeout and reaper interval are in milliseconds and come from configuration. The
            // defaults are 1,800,000 and 3,600,000.
            sessionTable = new SessionTable(rpc.getContextManager(),
                                            getConfigSessionTimeout(),
                                            getConfigReaperInterval());
        } catch (ContextException e) {
            throw configError(MSG_SESSION_VALIDATOR_REG_ERROR, e);
        }

        SessionManagerServiceImpl sessionManager =
            new SessionManagerServiceImpl(this,
                                          getAuthenticator(),
                                          sessionTable,
                                          listener,
                                          inPM);
        try {
            rpc.registerService(SessionManagerService.class,
                                sessionManager);
        } catch (RPCException e) {
            throw configError(MSG_SESSION_MANAGER_REG_ERROR, e);
        }

        return sessionTable;

    }


    /**
     * Initialize the access-control manager.
     */
    private AccessControlManager initAccessControlManager(
        RPCManager rpc,
        Application ctx)
        throws ConfigurationException {

        try {
            PermissionManager manager =
                getLocalUserDBAdmin().getPermissionManager();
            AccessControlManager result =
                new AccessControlManager(getSessionTable(),
                                         manager,
                                         rpc,
                                         ctx);

            // register class to cause permission changes to be
            // propagated into the AccessControlManager.
            AccessControlInvalidator invalidator =
                new AccessControlInvalidator(result);
            addUserListener(invalidator);
            addGroupListener(invalidator);
            addPermissionListener(invalidator);
            addFolderListener(invalidator);

            return result;

        } catch (RPCException e) {
            throw configError(MSG_ACCESS_CONTROL_PROVIDER_REG_ERROR, e);
        }
    }


    /**
     * Returns the single access control manager instance created.
     */
    public AccessControlManager getAccessControlManager() {
        return mAccessControlManager;
    }


    private void setAccessControlManager(
        AccessControlManager accessControlManager) {

        mAccessControlManager = accessControlManager;
    }

    /**
     * cleanup the subsystem.
     */
    public void shutdown() {
        // Only the session table is stopped. RPC registrations and listeners stay in place.
        getSessionTable().shutdown();
    }


    /**
     * get the authenticator.
     */
    Authenticator getAuthenticator() {
        return mAuthenticator;
    }


    private void setAuthenticator(Authenticator authenticator) {
        mAuthenticator = authenticator;
    }


    public SessionTable getSessionTable() {
        return mSessionTable;
    }


    private void setSessionTable(SessionTable sessionTable) {
        mSessionTable = sessionTable;
    }


    /**
     * Get the subsystem specific default configurations to be Loaded by the
     * Application.
     *
     * @return The default configurations.
     */
    protected DefaultConfiguration[] getDefaultConfiguration() {
        return sDefaultConfiguration;
    }

    /**
     * Get the HostPermissionManager for the specified permission.
     *
     * @param permClass class representation of the permission.
     */
    public HostSetUpdateListener
        getHostPermissionManager(Class permClass) {
        // A new HostPermissionManager is built on every call.
        PermissionManager permMan = getLocalUserDBAdmin().getPermissionManager();
        return new HostPermissionManager(permMan,permClass);
    }

    ////
    // User - Group - Permission Listener management methods.
    ////


    /**
     * Add a notification listener.
     * @param listener the notification listener to add.
     */
    public void addUserListener(UserListener listener) {
        getAdminServicesManager().getUserServices().
            addUserListener(listener);
    }


    /**
     * Remove the given notification listener.
     * @param listener the notification listener to remove.
     */
    public void removeUserListener(UserListener listener) {
        getAdminServicesManager().getUserServices().
            removeUserListener(listener);
    }


    /**
     * Add a notification listener.
     * @param listener the notification listener to add.
     */
    public void addGroupListener(GroupListener listener) {
        getAdminServicesManager().getGroupServices().
            addGroupListener(listener);
    }


    /**
     * Remove the given notification listener.
     * @param listener the notification listener to remove.
     */
    public void removeGroupListener(GroupListener listener) {
        getAdminServicesManager().getGroupServices().
            removeGroupListener(listener);
    }


    /**
     * Add a notification listener.
     * @param listener the notification listener to add.
     */
    public void addPermissionListener(PermissionListener listener) {
        getAdminServicesManager().getPermissionServices().
            addPermissionListener(listener);
    }


    /**
     * Remove the given notification listener.
     * @param listener the notification listener to remove.
     */
    public void removePermissionListener(PermissionListener listener) {
        getAdminServicesManager().getPermissionServices().
            removePermissionListener(listener);
    }


    /**
     * Valid only after setFolderAccessControlManager has run.
     */
    void addFolderListener(FolderPermissionListener listener) {
        mFolderAccessControlManager.addListener(listener);
    }


    void removeFolderListener(FolderPermissionListener listener) {
        mFolderAccessControlManager.removeListener(listener);
    }


    ////
    // public static-typed configuration accessors
    ////

    /**
     * Returns the session timeout (in msec).
     */
    public int getConfigSessionTimeout()
        throws ConfigurationException {

        return getConfigurationAsInt(CONFIG_VARNAME_SESSION_TIMEOUT);
    }


    /**
     * Returns the session reaper interval (in msec).
     */
    public int getConfigReaperInterval()
        throws ConfigurationException {

        return getConfigurationAsInt(CONFIG_VARNAME_REAPER_INTERVAL);
    }


    /**
     * Returns the boolean value of whether the session variable persistence
     * is enabled or not.
     */

    public boolean getConfigSessionVariablePersist()
        throws ConfigurationException {

        return
             getConfigurationAsBoolean(CONFIG_VARNAME_SESSION_VAR_PERSIST);
    }

    /**
     * Returns the stored array, in configured order, not a copy. It is null until initLoginConfigs
     * completes.
     */
    public LoginConfiguration[] getAuthModules() {
        return mOrderedConfigs;
    }

    LoginConfiguration getLoginConfigForName(String inLoginConfigName) {
        return (LoginConfiguration)mLoginConfigs.get(inLoginConfigName);
    }

    public FolderAccessControlManager getFolderAccessControlManager()
    {
        return mFolderAccessControlManager;
    }

    ////
    // UserDBSubsystem Implementation
    ////


    /** Returns the localized subsystem name. **/
    public static String getClassSubsystemName() {
        return ROXMessageManager.messageAsString(MSG_SUBSYSTEM_NAME);
    }

    /** Returns the localized subsystem name. **/
    public String getSubsystemName() {
        return getClassSubsystemName();
    }

    AdminServicesManager getAdminServicesManager() {
        return mAdminServicesManager;
    }

    private void setAdminServicesManager(
        AdminServicesManager adminServicesManager) {
        mAdminServicesManager = adminServicesManager;
    }

    /**
     * A missing host DB subsystem (null) fails construction. An UnsupportedSubsystemException is
     * only logged, and the manager is still stored without receiving host-set updates.
     */
    private void setFolderAccessControlManager(
        FolderAccessControlManagerImpl inFolderAccessControlManager ) throws ConfigurationException {

        try {
            HostDBSubsystem hostDBSubsystem = getApplication().getHostDBSubsystem();
            if(hostDBSubsystem == null) {
                throw new ConfigurationException("userdb.HOSTDB_NOT_INITIALIZED");
            }
            hostDBSubsystem.addHostSetUpdateListener(inFolderAccessControlManager);
        } catch (UnsupportedSubsystemException e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Error Registering host set update listener", e, this);
            }
        }
        mFolderAccessControlManager = inFolderAccessControlManager;
    }


    /**
     * FolderPermissionListener implementation used to register with the
     * underlying permission notification service to enable the
     * AccessControlManagers to be invalidated via a user, group, or
     * permission management notification.
     */
    private static class AccessControlInvalidator
        implements UserListener,
                   GroupListener,
                   PermissionListener,
                   FolderPermissionListener {

        private AccessControlManager         mAccessControlManager;

        /**
         * Create an invalidator object with a single AccessControlManager
         * to receive invalidations.
         */
        AccessControlInvalidator(AccessControlManager acm) {
            mAccessControlManager = acm;
        }

        /**
         * implementation of UserListener
         */
        public void userAdded(UserEvent event) { }

        /**
         * implementation of UserListener
         */
        public void userModified(UserEvent event) {
            mAccessControlManager.invalidate();
        }

        /**
         * implementation of UserListener
         */
        public void userRemoved(UserEvent event) {
            mAccessControlManager.invalidate();
        }

        /**
         * implementation of GroupListener
         */
        public void groupAdded(GroupEvent event) {
            mAccessControlManager.invalidate();
        }

        /**
         * implementation of GroupListener
         */
        public void groupModified(GroupEvent event) {
            mAccessControlManager.invalidate();
        }

        /**
         * implementation of GroupListener
         */
        public void groupRemoved(GroupEvent event) {
            mAccessControlManager.invalidate();
        }

        /**
         * implementation of PermissionListener
         */
        public void permissionAdded(PermissionEvent event) {
            mAccessControlManager.invalidate();
        }

        /**
         * implementation of PermissionListener
         */
        public void permissionModified(PermissionEvent event) {
            mAccessControlManager.invalidate();
        }

        /**
         * implementation of PermissionListener
         */
        public void permissionRemoved(PermissionEvent event) {
            mAccessControlManager.invalidate();
        }

        public void folderPermsCreated(FolderID inFolderID)
        {
            mAccessControlManager.invalidate();
        }

        public void folderPermsUpdated(FolderID inFolderID)
        {
            mAccessControlManager.invalidate();
        }

        public void folderPermsDeleted(FolderID inFolderID)
        {
            mAccessControlManager.invalidate();
        }

    }


}
