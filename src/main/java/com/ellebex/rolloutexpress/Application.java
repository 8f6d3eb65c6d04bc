package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.NativePlatformIntegration;
import com.ellebex.rolloutexpress.command.rpcinterfaces.SnapshotServices;
import com.ellebex.rolloutexpress.config.ConfigGenSubsystem;
import com.ellebex.rolloutexpress.difference.DifferenceEngine;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDB;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.executor.PlanSubsystem;
import com.ellebex.rolloutexpress.logger.LoggerSubsystem;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.node.NodeAdminSubsystem;
import com.ellebex.rolloutexpress.node.NodeSubsystem;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.userdb.RemoteUserDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBSubsystem;
import com.ellebex.util.ClassLoaderFactory;
import com.ellebex.util.file.RecursiveChmod;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.Platform;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Signal;
import com.ellebex.util.platform.posix.SignalHandler;
import com.ellebex.util.platform.windows.WindowsServicesException;
import com.ellebex.util.threads.SafeThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Abstract base class for all RolloutExpress entry-class applications.
 * Applications are made up of one or more <b>subsystems</b> providing
 * various services.
 */
public abstract class Application extends SafeThread {
    protected static final String APP_PREFIX = "app.";
    private static final String DEFAULT_APPLICATION_NAME = "Unspecified application";
    protected static final String MSG_UNSUPPORTED_OS =                "app.UNSUPPORTED_OS";
    protected static final String MSG_REQUESTSHUTDOWN =               "app.REQUESTSHUTDOWN";
    protected static final String MSG_REQUESTEMERGENCY =              "app.REQUESTEMERGENCY";
    protected static final String SHUTDOWN_CALLED_HAS_RUNNING_TASKS = "app.SHUTDOWN_CALLED_HAS_RUNNING_TASKS";
    protected static final String MSG_UNKNOWN_APPLICATION =              "app.OTHER";
    protected static final String MSG_APPLICATION_NAME_MISSING =      "app.APPLICATION_NAME_MISSING";
    protected static final String MSG_SIGNAL_IGNORED =                "app.SIGNAL_IGNORED";
    protected static final String MSG_CANT_SEND_EVENT =               "app.CANT_SEND_EVENT";

    protected static final String MSG_APPLICATION_CONFIG_PARAM_MISSING =       "app.MSG_APPLICATION_CONFIG_PARAM_MISSING";
    protected static final String MSG_DIR_NOT_VALID =                 "app.MSG_DIR_NOT_VALID";
    protected static final String TMP_DIR_CANNOT_BE_DELETED =         "app.TMP_DIR_CANNOT_BE_DELETED";
    protected static final String MSG_DIR_CANNOT_BE_CREATED =         "app.MSG_DIR_CANNOT_BE_CREATED";

    public static final String MSG_CONFIG_ERROR =         "app.configuration_err_with_msg";
    public static final String MSG_WINUTILS_ABSENT =      "app.WIN32_UTILS_CANNOT_BE_LOADED";

    protected static final String MSG_INVOKE_CONFIG_READ_FAILED = "app.MSG_INVOKE_CONFIG_READ_FAILED";
    protected static final String MSG_DBM_STARTED =               "app.DBM_STARTED";
    protected static final String MSG_DBM_SUCCESSFULL =           "app.DBM_SUCCESSFULL";
    protected static final String MSG_DBM_FAILED =                "app.DBM_FAILED";
    protected static final String MSG_DBM_SKIPPED =               "app.DBM_SKIPPED";
    protected static final String MSG_CC_INVOKED =                "app.CC_INVOKED";
    protected static final String MSG_CC_FAILED =                 "app.CC_FAILED";
    protected static final String MSG_CC_SUCCESSFULL =            "app.CC_SUCCESSFULL";

    public static final String USER_MUST_PROVIDE_DEFAULT_MESSAGE = "<operator must provide value>";
    public static final String NO_CONFIG_DOCUMENTATION           = "Mystery Variable FIXME";

    public static final String ERROR_NO_WEBSERVER       = "This application does not have a Webserver.";
    public static final String ERROR_NO_NATIVE          = "This application does not have a NativePlatformIntegration.";
    public static final String ERROR_NO_NOTIFICATION    = "This application does not have a Notification Subsystem.";
    public static final String ERROR_NO_CONFIGGEN_SUBSYSTEM = "This application does not have a Configuration Generation Subsystem.";
    public static final String ERROR_NO_INSTALLDB_SUBSYSTEM = "This application does not have an Install Database Subsystem.";
    public static final String ERROR_NO_USERDB_SUBSYSTEM = "This application does not have a User Database Subsystem.";
    public static final String ERROR_NO_REMOTE_USERDB_SUBSYSTEM = "This application does not have a Remote User Database Subsystem.";
    public static final String ERROR_NO_NET             = "This application does not have a Network Subsystem.";
    public static final String ERROR_NO_HOSTDB          = "This application does not have a HostDB Subsystem.";
    public static final String ERROR_NO_PLAN            = "This application does not have a PlanExecution Subsystem";
    public static final String ERROR_NO_PERSISTENCE_MANAGER = "This application does not have a PersistenceManager Subsystem.";
    public static final String ERROR_NO_PLUGINDB        = "This application does not have a PluginDB Subsystem.";
    public static final String ERROR_NO_RESOURCE        = "This application does not have a Resource Subsystem.";
    public static final String ERROR_NO_NODE            = "This application does not have a Node Subsystem.";
    public static final String ERROR_NO_NODE_ADMIN      = "This application does not have a Node Admin Subsystem.";
    public static final String ERROR_NO_DIFF_SUBSYSTEM  = "This application does not have a Difference Subsystem.";
    public static final String ERROR_NO_SNAPSHOT_SUBSYSTEM  = "This application does not have a Snapshot Subsystem.";
    public static final String ERROR_NO_DIFF_ENGINE     = "This application does not have a DifferenceEngine Subsystem.";

    public static final int    EXIT_VALUE_SUCCESS = 0;
    public static final int    EXIT_VALUE_CANNOT_SHUTDOWN = 1;
    public static final int    EXIT_VALUE_FAILURE = 2;

    public static final String[] HELP_FLAGS            = {"-h", "--h", "-help", "--help"};
    public static final String[] VERSION_FLAGS         = {"-v", "--v", "-version", "--version"};
    public static final String[] BUILD_FLAGS           = {"-build", "--build", "-buildnumber", "--buildnumber"};
    public static final String[] GENERATE_CONFIG_FLAGS = {"-generateconfig", "--generateconfig"};
    public static final String OVERRIDE_CONFIG_FILENAME_FLAG = "-C";
    public static final String EXTRA_CONFIG_FILENAME_FLAG = "-O";
    public static final String OVERRIDE_CONFIG_FLAG    = "-D";
    public static final String DEFAULT_LOGGER_FILE_NAME           = "logger_config.xml";
    public static final String DEFAULT_HOME_DIR_PATH          = ".";
    public static final String ROX_HOME_DIR_CONFIG_FLAG       = "rox_home_dir";
    public static final String ROX_WINUTILS_DIR_CONFIG_FLAG   = "rox_winutils_dir";
    public static final String ROX_APP_IMPL_DIR_CONFIG_FLAG   = "rox_appimpl_dir";
    public static final String ROX_DATA_DIR_CONFIG_FLAG       = "rox_data_dir";
    public static final String ROX_CONFIG_DIR_CONFIG_FLAG     = "rox_config_dir";
    public static final String ROX_TMP_DIR_CONFIG_FLAG        = "rox_tmp_dir";
    public static final String ROX_DATA_DIR_DEFAULT           = "data";
    public static final String ROX_CONFIG_DIR_DEFAULT         = "config";
    public static final String ROX_TMP_DIR_DEFAULT            = "tmp";
    public static final long   ROX_TMP_DIR_POSIX_DEFAULT_PERMISSIONS = 0777;

    public static final String DEFAULT_CONFIGURATION_FILE_NAME = "config.properties";

    private static Hashtable sConfigurationFiles = new Hashtable();

    private static Application sApplication;
    private String mHomeDirAbsPath, mDataDirAbsPath, mConfigDirAbsPath, mTmpDirAbsPath;
    private PlatformApplication mPlatform;
    private ClassLoader mAppImplLoader;
    /**
     * Written by the request methods on any thread and polled by run(); volatile makes the change
     * visible without locking.
     */
    protected volatile boolean mShutdownRequested = false;
    protected volatile boolean mShutdownRequestIsEmergency = false;
    protected Hashtable mConfigurationOverrides = new Hashtable();
    protected boolean mForceExit = false;
    protected BufferedReader mStdinReader;
    protected RoxShutdownHook mShutdownHook;
    private LinkedList mSubsystems = new LinkedList();

    // Variables which can be set programmatically to
    // override the usual defaults.
    protected String mDefaultConfigurationFileName = null;
    protected String mOverrideConfigurationFileName = null;

    public static Application getApp() {
        return sApplication;
    }

    public PlatformApplication getPlatform() {
        return mPlatform;
    }
    /**
     * Returns a humanized version of this application's name.  The
     * application's class name is translated into a user-friendly name
     * through the message files.
     */
    public String getApplicationName() {
        return Application.getSubclassName(this.getClass());
    }
    public static String getSubclassName(Class subclass) {
        // Looks up "app." plus the fully qualified class name, e.g. class a.b.Foo uses key
        // "app.a.b.Foo".
        StringBuffer classToken = new StringBuffer(Application.APP_PREFIX);
        String className = subclass.getName();
        classToken.append(className);
        String humanName="Unspecified application";

        // Is there a numbered message for this application?
        String messageNotFoundMessage = ROXMessageManager.messageAsString("messageNotFound");
        humanName = ROXMessageManager.messageAsString(classToken.toString());

        // A missing key is detected by comparing against the manager's "messageNotFound" text; the
        // name then falls back to the app.OTHER message.
        if (messageNotFoundMessage.equals(humanName)) {
            // Looks like "app.<Classname>" was not in the message files, so go with generic name
            humanName = ROXMessageManager.messageAsString(Application.MSG_UNKNOWN_APPLICATION);
        }
        return humanName;
    }
    public static String getGlobalDefaultConfigurationFileName() {
        return Application.DEFAULT_CONFIGURATION_FILE_NAME;
    }
    /** Return a HashSet containing version strings
     *  with which this service is wire-protocol compatible.
     */
    public HashSet getCompatibleVersions() {
        // Lists only the current version string; override to list more.
        return new HashSet(Arrays.asList(new String[] {getRoxVersionNumber()}));
    }
    /**
     * Initialize this application: handle informational command line flags,
     * parse configuration overrides, set up the home, config, data and tmp
     * directories, initialize logging and select the platform support.
     */
    protected Application(String[] inCommandLineArgs) {
        // Overrides such as getUsageString, getVersionString, buildConfigurationFilesForSubsystems
        // and preStartProcessing run from this superclass constructor, before any subclass field
        // initializer or constructor body, so they must not depend on subclass state. The context
        // loader is set only for the constructing thread.
        ClassLoader loader = getClass().getClassLoader();
        if (loader != null) {
            // Set context classloader for multi-threaded apps
            Thread.currentThread().setContextClassLoader(loader);
        }

        // Set before the flag checks so getApp() already returns this instance inside the
        // overridable methods called below.
        sApplication = this;
        // Check command line flags for usage request
        if (argsContainsFlag(inCommandLineArgs, Application.HELP_FLAGS)) {
            System.out.println(getUsageString());
            System.exit(0);
        }
        // Check command line flags for version info request
        if (argsContainsFlag(inCommandLineArgs, Application.VERSION_FLAGS)) {
            System.out.println(getVersionString());
            System.exit(0);
        }
        // Check command line flags for build number info request
        if (argsContainsFlag(inCommandLineArgs, Application.BUILD_FLAGS)) {
            System.out.println(getBuildNumberString());
            System.exit(0);
        }
        // Check command line flags for generate config request
        if (argsContainsFlag(inCommandLineArgs, Application.GENERATE_CONFIG_FLAGS)) {
            // Config generation runs before any directory is set up, so builders cannot rely on
            // the home, config, data or tmp paths.
            try {
                generateConfigFiles();
                System.exit(0);
            } catch (ConfigurationException ex) {
                System.out.println("Unable to generate config files");
                ex.printStackTrace();
                System.exit(EXIT_VALUE_FAILURE);
            }
        }
        // Parse command line for overrides to configuration flags
        parseCommandLineConfiguration(inCommandLineArgs);
        // Command-line parsing must come first. The config, data and tmp directories can be
        // overridden with -D, and a -C name must already be set so the default below does not
        // replace it. The config directory must be known before the logger configuration or any
        // configuration file is read. Throws IllegalArgumentException if rox_home_dir is unset or
        // not a directory.
        setupHomeAndConfigDirs();
        // Initialize the logging system
        // if logger_config.xml exist then get updtaedelay from it
        String logFilePath = getConfigDirAbsPath() + File.separator +
                DEFAULT_LOGGER_FILE_NAME;
        // Used when the logger subsystem cannot supply a delay; the message below repeats the same
        // literal.
        long loggerUpdateDelay = 10; // default
        try{
            // This LoggerSubsystem only supplies the update delay, and it is built before the
            // logging system is initialized.
            LoggerSubsystem loggerSubsystem = new LoggerSubsystem(this);
            loggerUpdateDelay = loggerSubsystem.getConfigConfigUpdateDelay();
        }catch (ConfigurationException ce){
            // e.g. illegal format of the configured delay
            System.out.println("Invalid value for  configUpdateDelay using default " +
                    "10 exception: "+ce.getMessage());
        }
        // Logging is initialized before platform selection so the unsupported-OS and
        // missing-utilities errors below can be logged.
        Logger.initializeLoggingSystem(logFilePath,loggerUpdateDelay);

        preStartProcessing(inCommandLineArgs);

        // Select the platform-specific application support.
        if (PlatformUtil.isSolaris()){
            mPlatform = new SolarisPlatformApplication();
        } else if (PlatformUtil.isAix()){
            mPlatform = new AixPlatformApplication();
        } else if (PlatformUtil.isHpux()){
            mPlatform = new HpuxPlatformApplication();
        } else if (PlatformUtil.isLinux()){
            mPlatform = new LinuxPlatformApplication();
        } else if (PlatformUtil.isCygwin()){
            mPlatform = new CygwinPlatformApplication();
        } else if (PlatformUtil.isWin32()){
            try {
                mPlatform = new WindowsPlatformApplication();
            } catch (WindowsServicesException ex) {
                if (Logger.isErrorEnabled(Application.class.getName())) {
                    Logger.error(ROXMessageManager.messageAsString(MSG_WINUTILS_ABSENT), ex, Application.class.getName());
                }
                System.exit(EXIT_VALUE_FAILURE);
            }
        }  else {
            if (Logger.isErrorEnabled(Application.class.getName())) {
                Logger.error(ROXMessageManager.messageAsString(MSG_UNSUPPORTED_OS,
                        new Object[] {Platform.LOCAL.toString()}), Application.class.getName());
            }
            // Every platform-selection failure ends the process, so mPlatform is set once the
            // constructor returns.
            System.exit(EXIT_VALUE_FAILURE);
        }

        // Runs last. The data directory is created if missing, and the tmp directory defaults to a
        // subdirectory of it.
        setupDataAndTmpDirs();

    }
    /**
     * The order of addition fixes the merge order in getCurrentConfiguration.
     */
    void addSubsystem(Subsystem subsystem) {
        mSubsystems.add(subsystem);
    }
    protected void preStartProcessing(String[] inCommandLineArgs){
    }
    protected void registerSignalHandlers(){

        // Ignore any platform without signal support.
        if (getPlatform().supportSignals() == false) {
            return;
        }
        // SIGTERM goes to the shutdown hook; SIGHUP is logged and otherwise ignored. Without
        // signal support mShutdownHook stays null.
        mShutdownHook = new RoxShutdownHook(this);
        DoNothingHandler sighup = new DoNothingHandler("SIGHUP");

        // Both registrations share one try, so if SIGTERM is rejected, SIGHUP is not registered
        // either.
        try {
            Signal.register(Signal.SIGTERM, mShutdownHook);
            Signal.register(Signal.SIGHUP,  sighup);
        } catch ( IllegalArgumentException iae ) {
            // Signal not available on this platform
        }

    }
    /**
     * Setup the home directory and its config subdirectory.
     *
     * This is called before our first attempt to read any probably
     * locations of configuration files
     */
    private void setupHomeAndConfigDirs() throws IllegalArgumentException
    {
        // The home directory comes only from the system property; a -D override of rox_home_dir is
        // not consulted here.
        String theHomeDirPath = System.getProperty(ROX_HOME_DIR_CONFIG_FLAG);
        if (null == theHomeDirPath) {
            throw new IllegalArgumentException(
                    ROXMessageManager.messageAsString(MSG_APPLICATION_CONFIG_PARAM_MISSING,
                            new Object[] { ROX_HOME_DIR_CONFIG_FLAG }));
        }
        File theHomeDirFile = new File(theHomeDirPath);
        if( false == theHomeDirFile.isDirectory() ) {
            throw new IllegalArgumentException(
                    ROXMessageManager.messageAsString(MSG_DIR_NOT_VALID,
                            new Object[] { ROX_HOME_DIR_CONFIG_FLAG, theHomeDirPath }));
        }

        mHomeDirAbsPath = theHomeDirFile.getAbsolutePath();

        String configDirPath = mHomeDirAbsPath
                + File.separator + ROX_CONFIG_DIR_DEFAULT;

        // The config directory is never created and must already exist.
        mConfigDirAbsPath = getSubDirectoryOverride(
                ROX_CONFIG_DIR_CONFIG_FLAG,
                configDirPath,
                false,
                0);

        // now that we have the home directory and the config directory,
        // we need to complete the specification of the default configuration
        // file, if one has not already been designated.

        if (null == mDefaultConfigurationFileName) {
            // A -C name set earlier by parseCommandLineConfiguration is kept as given. Only when
            // none was supplied does the default become <config dir>/config.properties.
            mDefaultConfigurationFileName = mConfigDirAbsPath
                    + File.separator + DEFAULT_CONFIGURATION_FILE_NAME;
        }
    }
    private void setupDataAndTmpDirs() throws IllegalArgumentException
    {
        String dataDirDefault = mHomeDirAbsPath + File.separator + ROX_DATA_DIR_DEFAULT;
        mDataDirAbsPath = getSubDirectoryOverride(
                ROX_DATA_DIR_CONFIG_FLAG,
                dataDirDefault,
                true, // create if needed
                0);

        // Derived from the final data directory, so overriding rox_data_dir also moves the default
        // tmp directory, e.g. data "/d" gives tmp "/d/tmp".
        String tmpDirDefault = mDataDirAbsPath + File.separator + ROX_TMP_DIR_DEFAULT;
        // On POSIX platforms a newly created tmp directory gets mode 0777 (octal, 511 decimal).
        mTmpDirAbsPath = getSubDirectoryOverride(
                ROX_TMP_DIR_CONFIG_FLAG,
                tmpDirDefault,
                true,// create if needed
                ROX_TMP_DIR_POSIX_DEFAULT_PERMISSIONS);

        // Points the JVM temp directory, which File.createTempFile uses by default, at the
        // application's tmp directory.
        System.setProperty("java.io.tmpdir", mTmpDirAbsPath);

    }
    private String getSubDirectoryOverride(String inOverideName,
                                           String inDefaultFullPath,
                                           boolean inCreate,
                                           long inPermissions) throws IllegalArgumentException
    {
        // Precedence is -D override, then system property, then the default path; an empty string
        // at either of the first two counts as absent. The override table holds lowercase keys, so
        // inOverideName must be lowercase to match.
        String theDirPath = (String)mConfigurationOverrides.get(inOverideName);
        if ((null == theDirPath) || (theDirPath.equals(""))) {
            // try system properties
            theDirPath= System.getProperty(inOverideName);
        }

        File theDirFile = null;
        String outFullDirPath;
        if ((null == theDirPath) || (theDirPath.equals(""))) {
            outFullDirPath = inDefaultFullPath;
            theDirFile = new File(outFullDirPath);
        }
        else {
            theDirFile = new File(theDirPath);
            // Relative overrides resolve against the working directory. Defaults are already
            // absolute because they are built from the home path.
            outFullDirPath = theDirFile.getAbsolutePath();
        }

        if (false == theDirFile.exists()) {
            if (false == inCreate) {
                throw new IllegalArgumentException(
                        ROXMessageManager.messageAsString(MSG_DIR_NOT_VALID,
                                new Object[] { inOverideName, outFullDirPath}));
            }
            // mkdir creates only the last path element; if the parent is missing it fails and the
            // exception below is thrown.
            boolean success = theDirFile.mkdir();
            // Permissions apply only to a directory that did not exist on entry, and only when
            // inPermissions is positive; an existing directory keeps its mode. This runs before
            // the success check, so it is attempted even when mkdir failed.
            if ( (inPermissions > 0) && (PlatformUtil.isPOSIX()) ) {
                RecursiveChmod.change( // bulk chmod
                        outFullDirPath, inPermissions, false
                );
            }
            if (false == success) {
                throw new IllegalArgumentException(
                        ROXMessageManager.messageAsString(MSG_DIR_CANNOT_BE_CREATED,
                                new Object[] {outFullDirPath}));
            }
        }
        // Also rejects a path that exists as a regular file.
        if( false == theDirFile.isDirectory() ) {
            throw new IllegalArgumentException(
                    ROXMessageManager.messageAsString(MSG_DIR_NOT_VALID,
                            new Object[] {inOverideName, outFullDirPath}));
        }
        return outFullDirPath;
    }
    /**
     * For a given array of arguments, test whether or not
     * the test array is contained therein.  (Ignoring case.)
     *
     * @param     inArgs - String[] to test command line against
     * @param     inFlags   - Strings to search for on the command line
     * @return    <b>true</b> if command line contains any of the test strings
     */
    private boolean argsContainsFlag(String[] inArgs, String[] inFlags) {
        if (inArgs == null) {
            return false;
        }
        for (int i=0; i<inArgs.length; i++) {
            for (int j=0; j<inFlags.length; j++) {
                // Any argument equal to one of the flags, ignoring case, matches wherever it
                // appears. A null array counts as no flags.
                if ( inArgs[i].equalsIgnoreCase(inFlags[j]) ) {
                    return true;
                }
            }
        } // end for
        return false;
    }
    /**
     * Command line usage screen.
     */
    protected String getUsageString() {
        return "Usage:\n"
                + "   -help              display this message\n"
                + "   -version           display application version\n"
                + "   -build             display application build number\n"
                + "   -generateconfig    generate default configuration files\n"
                + "                      (files will be created in local directory with .sample extensions)\n"
                + "   -Dname=value       override configuration variable 'name' with value 'value'\n"
                + "   -Cconfigfile       override name of default configuration file (file must be in classpath)\n"
                + "   -Oconfigfile       name of override configuration file (file must be in classpath)";
    }
    protected abstract String getVersionString();
    /**
     * Returns the same literal as getRoxBuildNumber; keep the two equal.
     */
    public String getBuildNumberString() {
        return "20060629104500";
    }
    /**
     * Request shutdown via <b> Application</b> default method.
     */
    public void requestShutdown() {
        if (Logger.isInfoEnabled(this)) {
            Logger.info(ROXMessageManager.messageAsString(MSG_REQUESTSHUTDOWN), this);
        }
        mShutdownRequested = true;
    }
    /**
     * Request emergency shutdown.  You should only request this in case of
     * <b>dire</b> circumstances, as it will force the application into a Java <b>exit</b>() call.
     */
    public void forceEmergencyShutdown() {
        if (Logger.isInfoEnabled(this)) {
            Logger.info(ROXMessageManager.messageAsString(MSG_REQUESTEMERGENCY), this);
        }
        mShutdownRequested = true;
        mShutdownRequestIsEmergency = true;
    }
    /**
     * Shutdown the application.
     *
     * @exception     <b>EllebexShutdownException</b> thrown to indicate that the application
     *             cannot currently be shut down.
     */
    protected abstract void shutdown() throws EllebexShutdownException;

    /**
     * Return a configuration override value if one exists.
     *
     * @param       inConfigurationTag - configuration name to search for in the command line overrides.
     * @return      <b>String</b> value override, if one exists.  Otherwise, <b>null</b>.
     */
    public String overrideConfiguration(String inConfigurationTag) {
        // The key is lowercased to match how parseCommandLineConfiguration stores overrides.
        // Returns null when there is no override.
        String cmdLineCheckValue = (String)mConfigurationOverrides.get(inConfigurationTag.toLowerCase());
        if (null != cmdLineCheckValue) {
            return cmdLineCheckValue;
        }
        else {
            return null;
        }
    }
    /**
     * Parse command line arguments for configuration overrides.
     * Implemented configuration override flags are specified by
     * <b>Application.OVERRIDE_CONFIG_FILENAME_FLAG</b>,
     * <b>Application.EXTRA_CONFIG_FILENAME_FLAG</b> and
     * <b>Application.OVERRIDE_CONFIG_FLAG</b>.  Other arguments are ignored.
     */
    protected void parseCommandLineConfiguration(String[] inCommandLineArgs)
            throws IllegalArgumentException {
        if (inCommandLineArgs == null) {
            return;
        }
        for (int i=0; i<inCommandLineArgs.length; i++) {
            // Flags are matched by prefix and case-sensitively, with the file name attached, e.g.
            // "-Cmy.properties" gives "my.properties". If -C or -O is repeated, the last one is
            // kept.
            if (inCommandLineArgs[i].startsWith(Application.OVERRIDE_CONFIG_FILENAME_FLAG)) {
                // Process default file.  Name of the file comes after
                // the flag part.
                if (inCommandLineArgs[i].length() <= Application.OVERRIDE_CONFIG_FILENAME_FLAG.length()) {
                    // A bare "-C" or "-O" exits the process with status 1 rather than throwing.
                    System.err.println("Error: -C should be followed by a configuration file name "
                            + "(e.g. \"-Cconfig.properties\")");
                    System.exit(EXIT_VALUE_CANNOT_SHUTDOWN);
                }
                String filename = inCommandLineArgs[i].substring(Application.OVERRIDE_CONFIG_FILENAME_FLAG.length());
                mDefaultConfigurationFileName = filename;

            } else if (inCommandLineArgs[i].startsWith(Application.EXTRA_CONFIG_FILENAME_FLAG)) {
                // Process override file.  Name of the file comes after
                // the override flag part.
                if (inCommandLineArgs[i].length() <= Application.EXTRA_CONFIG_FILENAME_FLAG.length()) {
                    System.err.println("Error: -O should be followed by a configuration file name "
                            + "(e.g. \"-Oconfig.properties\")");
                    System.exit(EXIT_VALUE_CANNOT_SHUTDOWN);
                }
                String filename = inCommandLineArgs[i].substring(Application.EXTRA_CONFIG_FILENAME_FLAG.length());
                mOverrideConfigurationFileName = filename;

            } else if (inCommandLineArgs[i].startsWith(Application.OVERRIDE_CONFIG_FLAG)) {
                // Process override definition.  Name, value are format name=value
                String cmd = inCommandLineArgs[i].substring(Application.OVERRIDE_CONFIG_FLAG.length());
                if (cmd.indexOf("=") == -1) {
                    throw new IllegalArgumentException("Illegal command line argument: "
                            + "configuration overrides must have form -Dname=value with no whitespace.");
                }
                // StringTokenizer skips empty tokens, and only two tokens are read. "a=b=c" gives
                // value "b", while "a=", "=b" and "a==" all leave no second token and are rejected
                // below.
                StringTokenizer st = new StringTokenizer(cmd, "=");
                String name = st.nextToken();
                if (! st.hasMoreTokens()) {
                    throw new IllegalArgumentException("Illegal command line argument: "
                            + "configuration overrides must have form -Dname=value with no whitespace.");
                }
                String value = st.nextToken();
                // Names are stored lowercased, so the same name given twice in any case is
                // rejected below.
                name = name.toLowerCase();
                Object existingValue = mConfigurationOverrides.get(name);
                if (existingValue != null) {
                    throw new IllegalArgumentException("Illegal command line argument: "
                            + "cannot override configuration variable \"" + name + "\" twice.");
                }
                mConfigurationOverrides.put(name, value);

            }
        } // end for
    }
    public Hashtable buildDefaultConfigurationFiles()  throws ConfigurationException{
        // Maps each configuration file name to a StringBuffer body, the form generateConfigFiles
        // expects.
        Hashtable ret = new Hashtable();

        // Ask all subsystems to build their datastructures for default configuration.
        buildConfigurationFilesForSubsystems(ret);

        return ret;
    }
    /** The name of the default configuration file to use
     *  in cases where no other information could be obtained.
     */
    public String getDefaultConfigurationFileName() {
        return mDefaultConfigurationFileName;
    }
    public String getOverrideConfigurationFileName() {
        return mOverrideConfigurationFileName;
    }
    public void closedAllConnections(){ /* not needed */}
    public void closedMainConnection(){ /* not needed */}
    protected abstract void buildConfigurationFilesForSubsystems(
            Hashtable configFiles) throws ConfigurationException;
    /**
     * Produce auto-generated configuration files.  These end up in the local
     * directory with file names ending in ".sample".
     */
    protected void generateConfigFiles() throws ConfigurationException {
        Hashtable files = buildDefaultConfigurationFiles();
        Enumeration fileNames = files.keys();
        while (fileNames.hasMoreElements()) {
            // For each of the resources we have available...
            String fileName = (String)fileNames.nextElement();
            try {
                String lineSep = System.getProperty("line.separator");
                StringBuffer body = (StringBuffer)files.get(fileName);
                // Written relative to the working directory, named after the key plus ".sample".
                // An IOException skips only this file.
                FileWriter out = new FileWriter(fileName + ".sample");
                try {
                    out.write("# RolloutExpress Configuration File: " + fileName + lineSep);
                    out.write("#" + lineSep);
                    out.write("# Configuration for " + this.getClass().getName() +
                            " v" + getVersionString() + lineSep);
                    out.write("# This file was auto-generated at " + new Date().toString() + lineSep);
                    out.write(lineSep + lineSep);
                    out.write(body.toString());
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (IOException ieox) {
                System.err.println("Unable to write file \"" + fileName + "\" -- skipping.");
            }
        }
    }
    protected void exitProcess(int inExitCode) {
        // Set before System.exit so forceExit() already reports true to code that runs during
        // exit, such as shutdown hooks.
        mForceExit = true;
        System.exit(inExitCode);
    }
    /**
     * We monitor the <b>mShutdownRequested</b> flag and when it becomes true
     * we loop continuously attempting to shutdown the application.
     */
    public void run() {
        boolean isShutdown = false;
        while (! isShutdown) {
            try {
                // Polls the flag once a second. requestShutdown and forceEmergencyShutdown only
                // set flags; this thread does the actual shutdown.
                while (! mShutdownRequested) {
                    sleep(1000);
                }
            } catch (InterruptedException ioex) {
                // ignore interruptions
            }
            // An interrupt before any request just resumes the wait.
            if (! mShutdownRequested) { continue; }  // try again

            // Determine whether or not we can shut down at this time.
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Shutdown request has been received", this);
            }

            // Try to shut down.  If successful, set the variable which is part of the
            // 'while()' test and exit the thread.

            try {
                shutdown();
                isShutdown = true;

                // If we cannot shutdown, we have to decide whether or not
                // to wait (resetting the shutdown flag) or fail (using the
                // Java exit call).
            } catch (EllebexShutdownException rse) {
                if (Logger.isErrorEnabled(this)) {
                    Logger.error("Unable to shutdown(" + rse + ")", rse, this);
                }
                // After a failed normal shutdown the request is dropped. Nothing retries until
                // requestShutdown is called again.
                if (! mShutdownRequestIsEmergency) {
                    // This is a normal shutdown request.  Reset the
                    // request flag and wait.
                    mShutdownRequested = false;
                    // Go back to the 'while()' test.
                } else {
                    // We've been told that this must shut down *NOW*.
                    // Do so.
                    if (Logger.isDebugEnabled(this)) {
                        Logger.debug("Emergency shutdown has been requested, shutting down anyway", this);
                    }
                    // A failed emergency shutdown exits with status 1, and a successful one exits
                    // with status 0 below. A successful normal shutdown returns from run without
                    // exiting the process.
                    exitProcess(1);
                    break;
                }
            }
        }

        if (mShutdownRequestIsEmergency) {
            // cheerfully exit
            exitProcess(0);
        }
    }
    public RPCInterface getRPCInterface(RoxAddress inAddress, Class interfaceClass) throws RPCException {
        return getNetSubsystem().getRPC().getService(inAddress, interfaceClass);
    }
    public RPCInterface getLocalProxiedService(RoxAddress inAddress, Class interfaceClass) throws RPCException {
        return getNetSubsystem().getRPC().getLocalProxiedService(inAddress, interfaceClass);
    }
    public String getHomeDirAbsPath()
    {
        return mHomeDirAbsPath;
    }
    public String getConfigDirAbsPath()
    {
        return mConfigDirAbsPath;
    }
    public String getDataDirAbsPath()
    {
        return mDataDirAbsPath;
    }
    public String getTmpDirAbsPath()
    {
        return mTmpDirAbsPath;
    }
    public RoxAddress getLocalNodeAddress() {
        return getNetSubsystem().getTransport().getNodeAddress();
    }
    public String getSystemUser(){
        return System.getProperty("user.name");
    }
    public String getRoxBuildNumber() {
        return "20060629104500";
    }
    public String getRoxVersionNumber() {
        return getVersionString();
    }
    /** Return the value of a particular application
        configuration tag.
        */
    public final String getConfiguration(String inConfigurationTag)
            throws ConfigurationException {
        return getConfiguration(inConfigurationTag, null);
    }
    String getConfiguration(
            String inConfigurationTag,
            Subsystem inSubsystem)  throws ConfigurationException{

        // Tags are matched case-insensitively. The tag is lowercased here and command-line
        // overrides are stored lowercased, so "Port" and "port" name the same value.
        inConfigurationTag =  inConfigurationTag.toLowerCase();

        // Lookup order is command-line override, then override file, then the subsystem's file or
        // the default file, then subsystem defaults; the first non-null value wins. Every step but
        // the last uses the prefixed name, e.g. tag "port" with no subsystem becomes "app.port".
        String prefixedTag = getPrefixedPropertyName(inConfigurationTag, inSubsystem);

        // Check for overriding by command line with highest precedence.
        String overrideCheck = overrideConfiguration(prefixedTag);
        if (null != overrideCheck) {
            return overrideCheck; // return immediately, overrides have highest precedence
        }

        String returnValue = null;

        // Look in override file next, if an override file name is provided.
        String overrideConfigFilename = getOverrideConfigurationFileName();
        if (null != overrideConfigFilename) {
            // Look in the override configuration file before any other
            ConfigurationFile configFile = lookupConfigurationFile(overrideConfigFilename);
            if (configFile != null) {
                returnValue = configFile.get(prefixedTag);
            }
        }

        // Now look in the regular configuration file
        // if there's no value from the override file.
        // if there's a subsystem, then look in the config file
        // for that subsystem.
        if (returnValue == null) {
            ConfigurationFile configFile = null;
            if (inSubsystem != null) {
                configFile = lookupConfigurationFile(inSubsystem.getConfigurationFileName());
            } else {
                configFile = lookupConfigurationFile(getDefaultConfigurationFileName());
            }
            if (configFile != null) {
                returnValue = configFile.get(prefixedTag);
            }
        }

        // Only subsystem lookups have a default step, and it takes the unprefixed tag.
        // Application-level lookups return null when nothing is found.
        if (inSubsystem != null && returnValue == null) {
            // Last, get any defaults
            returnValue = inSubsystem.getDefaultConfiguration(inConfigurationTag);
        }
        return returnValue;
    }
    static protected String getPrefixedPropertyName(String inPropertyName, Subsystem inSubsystem) {
        String prefix;
        if (null == inSubsystem) {
            prefix = Application.APP_PREFIX;
        } else {
            prefix = inSubsystem.getConfigurationPropertyPrefix();
        }
        if (prefix == null) {
            prefix = "";
        }
        // The prefix is lowercased and given a trailing dot if it lacks one, so prefixes "Net" and
        // "net." both turn "port" into "net.port". A null or empty prefix leaves the name bare.
        prefix = prefix.toLowerCase();
        if (prefix != null && prefix.length()>0 && !prefix.endsWith(".")) {
            prefix = prefix + '.';
        }
        return prefix + inPropertyName;
    }

    /** Return the NotificationManager for this application,
     *  or throw UnsupportedSubsystemException if none exists.
     */
    public NotificationManager getNotificationManager()
            throws UnsupportedSubsystemException {
        // Every optional subsystem getter has this base behavior: it throws until a subclass that
        // provides the subsystem overrides it.
        throw new UnsupportedSubsystemException(ERROR_NO_NOTIFICATION);
    }
    /** Return the ConfigGenSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public ConfigGenSubsystem getConfigGenSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_CONFIGGEN_SUBSYSTEM);
    }

    /** Return the InstallDBSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public InstallDBSubsystem getInstallDBSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_INSTALLDB_SUBSYSTEM);
    }

    /** Return the UserDBSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public UserDBSubsystem getUserDBSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_USERDB_SUBSYSTEM);
    }

    /** Return the DifferenceDBSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public DifferenceDB getDiffDBSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_DIFF_SUBSYSTEM);
    }

    /** Return the Remote UserDBSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public RemoteUserDBSubsystem getRemoteUserDBSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_REMOTE_USERDB_SUBSYSTEM);
    }

    /** Return the Native Subsystem for this application,
      *  or throw UnsupportedSubsystemException if none exist.
      */
    public NativePlatformIntegration getNativeSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_NATIVE);
    }

    /** Return the Snapshot Services reference for this application,
      *  or throw UnsupportedSubsystemException if none exist.
      */
    public SnapshotServices getSnapshotServices()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_SNAPSHOT_SUBSYSTEM);
    }

    /** Return the NetSubsystem for this application.
     */
    public abstract NetSubsystem getNetSubsystem();

    /** Return the HostDBSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public HostDBSubsystem getHostDBSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_HOSTDB);
    }
    /** Return the PersistenceManagerSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public PersistenceManager getPMSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_PERSISTENCE_MANAGER);
    }
    /** Return the PlanSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public PlanSubsystem getPlanSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_PLAN);
    }
    /** Return the DifferenceEngineSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public DifferenceEngine getDiffEngineSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_DIFF_ENGINE);
    }
    /** Return the ResourceSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public ResourceSubsystem getResourceSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_RESOURCE);
    }
    /** Return the NodeSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public NodeSubsystem getNodeSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_NODE);
    }
    /** Return the NodeAdminSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public NodeAdminSubsystem getNodeAdminSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_NODE_ADMIN);
    }
    /** Return the PluginDBSubsystem for this application,
     *  or throw UnsupportedSubsystemException if none exist.
     */
    public PluginDBSubsystem getPluginDBSubsystem()
            throws UnsupportedSubsystemException {
        throw new UnsupportedSubsystemException(ERROR_NO_PLUGINDB);
    }
    public boolean isShutdownRequested() {
        return mShutdownRequested;
    }
    public boolean isEmergencyShutdownRequested() {
        return mShutdownRequestIsEmergency;
    }
    public boolean forceExit() {
        return mForceExit;
    }
    /**
     * The cache is static, so every application in the process shares it. It is keyed by the exact
     * file name string, so one file reached through two different path strings is loaded twice.
     */
    private static ConfigurationFile lookupConfigurationFile(String inConfigFileName) {
        // Hashtable.get is itself synchronized, so this read needs no outer lock.
        ConfigurationFile ret = (ConfigurationFile) sConfigurationFiles.get(inConfigFileName);
        if (ret != null) {
            return ret;
        } else {
            // Coordinate caching with other threads.
            synchronized(Application.sConfigurationFiles) {
                // Load the file and put it into the global cache.
                try {
                    // A file that fails to load is not cached. Each later lookup tries to load it
                    // again and returns null until the load succeeds.
                    ret = new ConfigurationFile(inConfigFileName);
                    sConfigurationFiles.put(inConfigFileName, ret);
                    return ret;
                } catch (ConfigurationException ce) {
                    // We'll return null in this case.
                    return null;
                }
            }
        }
    }
    /**
     * @param      inPrompts
     * @return     user-specified text
     */
    public String promptForInput(String[] inPrompts) throws IOException {
        // The reader is created once and reused, because a fresh BufferedReader per call could
        // drop input already buffered by the previous one. Prompts go to stderr, and the result is
        // null at end of input.
        if (mStdinReader == null) {
            mStdinReader = new BufferedReader( new InputStreamReader(System.in));
        }
        for (int i=0; i<inPrompts.length; i++) {
            System.err.println(inPrompts[i]);
        }
        System.err.flush();
        return mStdinReader.readLine();
    }
    /**
     *  Provides a way to quit without having to know what the class of the
     *  current running Application is (see <code>quitGlobal</code>).<p>
     *
     *  This default implementation calls <code>requestShutdown()</code> unless
     *  the platform does not support running as a Java service.<p>
     *
     * @param    args   - command line arguments to quit service.
     */
    public void quitService(String[] args) {
        // A null platform still leads to a shutdown request. Only a platform known not to support
        // Java services makes this a no-op.
        if (getPlatform() != null && !getPlatform().supportJavaService()) {
            return;
        }
        requestShutdown();
    }
    public static void quitGlobal(String[] args) {
        // getApp() is null until an Application constructor has run.
        Application.getApp().quitService(args);
    }

    /** Return a populated properties object containing the current
     *  configuration of this application.
     */
    public Properties getCurrentConfiguration()
            throws ConfigurationException {
        Properties config = new Properties();
        // Ask all subsystems for their current config
        Iterator subsystems = mSubsystems.iterator();
        // Subsystems are merged in the order they were added, so a later subsystem's key replaces
        // an earlier one's. The four directory entries are put last and win over any subsystem
        // value.
        while(subsystems.hasNext()){
            Subsystem s = (Subsystem)subsystems.next();
            HashMap configMap = s.getCurrentConfiguration();
            // merge config into local
            config.putAll(configMap);
        }
        // add home, config, data and tmp dirs of the local application into config
        config.put(ROX_HOME_DIR_CONFIG_FLAG, getHomeDirAbsPath());
        config.put(ROX_CONFIG_DIR_CONFIG_FLAG,getConfigDirAbsPath());
        config.put(ROX_DATA_DIR_CONFIG_FLAG, getDataDirAbsPath());
        config.put(ROX_TMP_DIR_CONFIG_FLAG,getTmpDirAbsPath());
        // return result
        return config;
    }

    /**
     * Created once and cached; synchronized so concurrent first calls build a single loader.
     */
    public synchronized ClassLoader getAppImplClassLoader() throws IOException {
        if (mAppImplLoader == null) {
            // Reads system properties directly, not -D overrides. When set, rox_appimpl_dir
            // replaces the home directory as the root, e.g. root "/opt/rox" gives
            // "/opt/rox/lib/platform/common".
            String homeDir = System.getProperty(Application.ROX_HOME_DIR_CONFIG_FLAG);
            // The platform-dependent libraries may be moved into a different root.
            String soapDir = System.getProperty(Application.ROX_APP_IMPL_DIR_CONFIG_FLAG);
            if (soapDir != null){
                homeDir=soapDir;
            }
            File libDir = (new File(
                    (new File(
                    (new File(homeDir, "lib"))
                    , "platform"))
                    , "common")).getCanonicalFile();
            // Check that the directory points to a valid location
            if(((libDir.exists() == false) || (libDir.isDirectory() == false))
                    && Logger.isErrorEnabled(Application.class)) {
                // An invalid directory is only logged; the loader is still created and cached.
                Logger.error(libDir + " is not a valid installation directory", Application.class);
            }
            mAppImplLoader = ClassLoaderFactory.createLoader(libDir, Application.class.getClassLoader());
        }
        return mAppImplLoader;
    }
    protected class DoNothingHandler implements SignalHandler {
        protected String mLabel;
        protected DoNothingHandler(String inLabel) {
            mLabel = inLabel;
        }
        public void handle(long signal)
        {
            // Logs the label and signal number and takes no other action.
            if (Logger.isInfoEnabled(this)) {
                Logger.info(ROXMessageManager.messageAsString(MSG_SIGNAL_IGNORED,
                        new Object[] {mLabel, new Long(signal)}), this);
            }
        }
    }
}
