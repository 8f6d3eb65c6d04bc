package com.sun.n1.sps.client;

import com.sun.n1.sps.model.util.ClientException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Builds a CommandManager from a CLI installation. The bootstrap and implementation classes are
 * reached only by name, through reflection and class loaders built from the installation. Call
 * setCLIInstallationDir first, optionally setTestConnection, then build.
 */
public final class CommandManagerBuilder {

    private File mCLIInstDir;
    private File mLibDir;
    private File mBootStrapJar;
    private URLClassLoader mClassLoader;
    private boolean mTestConnection = false;
    private final PublicAPIMessageManager mMessenger;

    /**
     * A null value means the matching system property is read on first use. An empty string, here
     * or in the property, means no override.
     */
    private String mLibOverride = null;
    private String msPortOverride = null;
    /**
     * Static, so main can read it after build. It is set from the implementation's getBuildNumber
     * during the version check, and main treats null as "version unavailable".
     */
    private static String mCLUIBuildNumber = null;    

    /**
     * Both isCLIDirSet and BootStrapJarFilter match this exact file name.
     */
    private static final String BS_JAR = "cr_bs.jar";
    private static final String RESOURCE_CATALOG = "api_messages";
    private static final String ROX_HOME_DIR_CONFIG_FLAG = "rox_home_dir";
    /**
     * Both class names are resolved through loaders built from the installation. A mismatch makes
     * build fail with the synchronization error.
     */
    private static final String BOOT_STRAP_CLASS = "com.ellebex.rolloutexpress.node.bootstrap.BootStrap";
    private static final String COMMAND_MANAGER_IMPL_CLASS = "com.ellebex.rolloutexpress.ui.api.CommandManagerImpl";

    private static final String IN_TEST_MODE = "-inTestMode";
    private static final String CLI_INST_FLAG = "-path";
    private static final String LIB_OVERRIDE_FLAG = "-libOverride";
    private static final String MS_PORT_OVERRIDE_FLAG = "-msPort";
    private static final String APP_IMPL_OVERRIDE_FLAG = "-appImpl";

    private static final String LIBDIR_OVERRIDE = "cmb.liboverride";
    private static final String MS_PORT_OVERRIDE = "cmb.ms.port.override";
    private static final String BS_LIBDIR_OVERRIDE = "cr.bs.liboverride";
    private static final String APP_IMPL_DIR_CONFIG_FLAG = "rox_appimpl_dir";
    /**
     * This is a relative path handed to the implementation as an -O option, and only when a port
     * override is set.
     */
    private static final String DEF_CLUI_CONFIG = "ui" + File.separator + "clui.config";

    private static final String MESSAGE_NOT_FOUND_KEY = "messageNotFound";
    private static final String MESSAGE_NOT_FOUND_MESSAGE =
	"The message could not be looked up. " +
	"Please make sure the message catalog file exist and is readable.";

    // message names
    private static final String PACKAGE_PREFIX = "cmb.";
    /**
     * These are keys into the api_messages bundle, not message text.
     */
    public static final String MSG_SET_CLI_MSG = PACKAGE_PREFIX + "SET_CLI_MSG";
    public static final String MSG_CMD_MGR_REF_ERROR = PACKAGE_PREFIX + "CMD_MGR_REF_ERROR";
    public static final String MSG_SYNCHRONIZATION_ERROR = PACKAGE_PREFIX + "SYNCHRONIZATION_ERROR";
    public static final String MSG_INVALID_CLI_DIR_ERROR = PACKAGE_PREFIX + "INVALID_CLI_DIR_ERROR";
    public static final String MSG_INVALID_CLI_LIB_DIR_ERROR = PACKAGE_PREFIX + "INVALID_CLI_LIB_DIR_ERROR";
    public static final String MSG_ERROR_CREATING_TMP_FILES = PACKAGE_PREFIX + "ERROR_CREATING_TMP_FILES";
    public static final String MSG_INVALID_BS_JAR_FILE_ERROR = PACKAGE_PREFIX + "INVALID_BS_JAR_FILE_ERROR";
    public static final String MSG_INCOMPATIBLE_VERSION_ERROR = PACKAGE_PREFIX + "INCOMPATIBLE_VERSION_ERROR";
    public static final String MSG_UNABLE_VERSION_ERROR = PACKAGE_PREFIX + "UNABLE_VERSION_ERROR";
    public static final String MSG_TEST_CONNECTION_FAILURE_ERROR = PACKAGE_PREFIX + "TEST_CONNECTION_FAILURE_ERROR";

    private static final String MSG_PATH_SWITCH = PACKAGE_PREFIX + "PATH_SWITCH";
    private static final String MSG_VERSION_SWITCH = PACKAGE_PREFIX + "VERSION_SWITCH";
    private static final String MSG_VERSION_HEADER = PACKAGE_PREFIX + "VERSION_HEADER";
    private static final String MSG_BUILD_HEADER = PACKAGE_PREFIX + "BUILD_HEADER";

    /**
     * The API version, checked against the CLI installation for compatibility.
     */
    public static String API_VERSION = "5.2.1";

    /**
     * The default constructor for the CommandManagerBuilder class.
     */
    public CommandManagerBuilder() {
        super();
        mMessenger = new PublicAPIMessageManager();
    }

    /**
     * Sets the CLI installation directory.
     *
     * @param inCLIInstDir CLI installation directory.
     * @throws ConfigurationException if this method encounters problems
     * verifying the directory or locating the bootstrap jar file.
     */
    public void setCLIInstallationDir(File inCLIInstDir) throws ConfigurationException {
        // The directory is stored only after verification passes. Verification itself sets
        // mLibDir, which setBootStrapJar then searches, so the two calls must stay in this order.
        verifyCLIInstallationDir(inCLIInstDir);
        mCLIInstDir = inCLIInstDir;
        setBootStrapJar();
    }

    /**
     * Retrieves the CLI installation directory.
     *
     * @return CLI installation directory.
     */
    public File getCLIInstallationDir() {
        return mCLIInstDir;
    }

    /**
     * Sets the test connection flag. If the flag is true, a test
     * call will be made to the server right at startup time. If the
     * call fails, the build method will throw ConfigurationException.
     *
     * @param inTestConnection test connection flag.
     */
    public void setTestConnection(boolean inTestConnection) {
        mTestConnection = inTestConnection;
    }

    /**
     * Retrieves the test connection flag.
     *
     * @return the test connection flag.
     */
    public boolean getTestConnection() {
        return mTestConnection;
    }

    /**
     * Builds a CommandManager object which can be used to perform CLI-like
     * operations on a localhost.
     *
     * @return a CommandManager object with specified properties
     * @throws ClientException if this method encounters problems processing the
     * class loader.
     */
    public CommandManager build() throws ConfigurationException, ClientException {
        // True only after setCLIInstallationDir has succeeded and located the bootstrap jar.
        if (!isCLIDirSet()) {
            throw new ConfigurationException(getLocalizedMessage(MSG_SET_CLI_MSG, new Object[]{}));
        }

        // return command manager
        mClassLoader = bootStrap();
        return getCommandManager(mClassLoader);
    }

    /**
     * Retrieves the URLClassLoader that was used to load classes for this CLIAPI.
     * Note that this method will return null if it is called before
     * calling CommandManagerBuilder.build(). This method is mostly used for testing.
     *
     * @return the URLClassLoader used to load classes for this CLIAPI.
     */
    public URLClassLoader getClassLoader() {
        return mClassLoader;
    }

    /**
     * Retrieves the API version.
     *
     * @return API version.
     */
    public static String getVersion() {
        return API_VERSION;
    }

    /**
     * Verifies the CLI installation directory and locates its lib directory.
     */
    private void verifyCLIInstallationDir(File inCLIInstDir) throws ConfigurationException {
        // check if the directory exists and is a directory
        if (!inCLIInstDir.exists() || !inCLIInstDir.isDirectory()) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_INVALID_CLI_DIR_ERROR, new Object[]{inCLIInstDir.getAbsolutePath()}));
        }

        // check if lib directory exists and points to a valid directory
        if (mLibOverride == null) {
            // The property is consulted only while no override was set directly, as main does in
            // test mode.
            mLibOverride = System.getProperty(LIBDIR_OVERRIDE);
        }
        if (mLibOverride != null && mLibOverride.length() != 0) {
            mLibDir = new File(mLibOverride);
        } else {
            try {
                // The default lib directory is common/lib beside the installation, e.g. /opt/cli
                // gives /opt/common/lib. The canonical form resolves the "..".
                mLibDir = new File(new File(new File(inCLIInstDir, ".."), "common"), "lib").getCanonicalFile();
            } catch (IOException io) {
                throw new ConfigurationException(getLocalizedMessage(
                    MSG_INVALID_CLI_DIR_ERROR, new Object[]{inCLIInstDir.getAbsolutePath()}), io);
            }
        }
        // This applies to both the override and the default location.
        if (!mLibDir.exists() || !mLibDir.isDirectory()) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_INVALID_CLI_DIR_ERROR, new Object[]{inCLIInstDir.getAbsolutePath()}));
        }
    }

    /**
     * Locates the bootstrap JAR file within the CLI lib directory.
     */
    private void setBootStrapJar() throws ConfigurationException {

        FileFilter filter = BootStrapJarFilter.INSTANCE;

        // set BootStrap jar
        File[] jars = mLibDir.listFiles(filter);
        // listFiles returns null if the directory cannot be read. Anything other than exactly one
        // match is rejected.
        if (null == jars || jars.length != 1) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_INVALID_CLI_DIR_ERROR, new Object[]{mLibDir.getAbsolutePath()}));
        }
        mBootStrapJar = jars[0];
    }

    /**
     * Accessor that allows interrogation of whether the local directory has
     * been initialized properly.
     */
    private boolean isCLIDirSet() {
        // The name check keeps a field set by any other means from passing as configured.
        return (mBootStrapJar != null && mBootStrapJar.getName().equals(BS_JAR));
    }

    /**
     * This method is used to Load bootstrap class.
     * <code>java.lang.Class</code> representing the bootstrap class
     * @throws ConfigurationException if problems are encountered while loading
     * the class.
     */
    private Class loadBootStrap() throws ConfigurationException {
        // class loader has classes needed to access bootstrap class
        ClassLoader cls = getClassLoader(mBootStrapJar);
        // bootstrap class definition has all bootstrap properties
        Class bootLoaderClass;

        try {
            // Constructing through the no-arg constructor, even a private one, lets the bootstrap
            // class initialise. The instance is not kept; bootStrap obtains one through
            // getInstance.
            bootLoaderClass = cls.loadClass(BOOT_STRAP_CLASS);
            Constructor constructor = bootLoaderClass.getDeclaredConstructor(new Class[]{});
            constructor.setAccessible(true);
            constructor.newInstance(new Object[]{});
        } catch (ClassNotFoundException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (IllegalAccessException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (NoSuchMethodException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (InvocationTargetException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (InstantiationException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        }

        return bootLoaderClass;
    }

    /**
     * This method is used to get bootstrap object instance.
     * <code>java.lang.Object</code> representing the bootstrap class object
     */
    private Object getBootStrapObj(Class inBootStrapClass) throws NoSuchMethodException,
            ConfigurationException, IllegalAccessException, InvocationTargetException {
        // getMethod sees only public methods. A getInstance that is not static or does not return
        // the bootstrap class breaks the expected contract and is reported as a synchronization
        // error.
        Method getInstance = inBootStrapClass.getMethod("getInstance", null);
        getInstance.setAccessible(true);
        if (!Modifier.isStatic(getInstance.getModifiers())
            || !getInstance.getReturnType().equals(inBootStrapClass)) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}));
        }
        // A null target is valid because the method was just checked to be static.
        return getInstance.invoke(null);
    }

    /**
     * This method is used to boostrap the CLI VM.
     *
     * @return <code>ClassLoader</code> representing the class loader set up to use for this CLI.
     * @throws ConfigurationException if the bootstrap process fails.
     */
    private URLClassLoader bootStrap() throws ConfigurationException {
        // set required system properties
        System.setProperty(ROX_HOME_DIR_CONFIG_FLAG, mCLIInstDir.getAbsolutePath());
        Object classLoader = null;
        Class bootStrapClass = loadBootStrap();
        try {
            // get instance of bootstrap object
            Object bootStrapObj = getBootStrapObj(bootStrapClass);
            // tell bootstrap the fully qualified name of the main class
            Field field = bootStrapClass.getDeclaredField("mMainClass");
            field.setAccessible(true); 
            field.set(bootStrapObj, CommandManagerBuilder.class.getName());
            // point bootstrap at the CLI installation directory
            field = bootStrapClass.getDeclaredField("mHomeDir");
            field.setAccessible(true);
            field.set(bootStrapObj, mCLIInstDir.getAbsolutePath());
            // reuse the parent class loader instead of creating a new one
            field = bootStrapClass.getDeclaredField("mUseParentClassLoader");
            field.setAccessible(true); 
            field.set(bootStrapObj, new Boolean(true));
            // run is invoked only after all three fields are set.
            Method method = bootStrapClass.getDeclaredMethod("run");
            method.setAccessible(true);
            method.invoke(bootStrapObj);
            method = bootStrapClass.getDeclaredMethod("getClassLoader");
            method.setAccessible(true);
            // A result that is null or not a URLClassLoader is rejected
            // below.
            classLoader = method.invoke(bootStrapObj);
        } catch (NoSuchMethodException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (IllegalAccessException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (InvocationTargetException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (NoSuchFieldException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        }
        // should get a URLClassLoader
        if (!(classLoader instanceof URLClassLoader)) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}));
        }
        return (URLClassLoader) classLoader;
    }

     /**
     * This method is used to retrieve a class loader for the jarfile
     * passed.
     *
     * @param inJarFile the jar file for which to get the loader
     * @return the class loader for inJarFile
     * @throws ConfigurationException if the jar file path cannot be converted to a URL.
     */
    private ClassLoader getClassLoader(File inJarFile) throws ConfigurationException {
        URL[] url = new URL[1];
        try {
            url[0] = inJarFile.toURL();
        } catch (MalformedURLException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_INVALID_BS_JAR_FILE_ERROR, new Object[]{inJarFile.getAbsolutePath()})
                , e);
        }
        // Each call creates a new loader whose parent is this class's loader. Parent-first
        // delegation means classes already visible to this builder win over copies in the jar.
        return new URLClassLoader(url, getClass().getClassLoader());
    }

    /**
     * This method is used to get the Class Command Manager.
     *
     * @param inCmdMgrLoader <code>URLClassLoader</code> to be used while loading
     * Command Manager
     * @return a CommandManager object with specified properties
     * @throws ConfigurationException if the bootstrap process fails.
     */
    private CommandManager getCommandManager(URLClassLoader inCmdMgrLoader)
        throws ConfigurationException, ClientException {

        Object cmObj = null;
        Class cmdMgrImpl = null;

        try {
            // attempt to access command mgr impl class
            try {
                cmdMgrImpl = inCmdMgrLoader.loadClass(COMMAND_MANAGER_IMPL_CLASS);
            } catch (ClassNotFoundException e) {
                throw new ConfigurationException(getLocalizedMessage(MSG_UNABLE_VERSION_ERROR,
                     new Object[]{mCLIInstDir.getAbsolutePath()}), e);
            }

            if (msPortOverride == null) {
                msPortOverride = System.getProperty(MS_PORT_OVERRIDE);
            }

			Constructor con;
            // With a port override the implementation receives the client connection options as
            // well as this builder; otherwise it receives only the builder.
            if (msPortOverride != null && msPortOverride.length() != 0) {
                con = cmdMgrImpl.getDeclaredConstructor(new Class[]{String[].class, CommandManagerBuilder.class});
                con.setAccessible(true);
                cmObj = con.newInstance(new Object[]{ getClientConnections(msPortOverride), this});
            } else {
                con = cmdMgrImpl.getDeclaredConstructor(new Class[]{CommandManagerBuilder.class});
                con.setAccessible(true); 
                cmObj = con.newInstance(new Object[]{ this});
            }
        } catch (IllegalAccessException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (NoSuchMethodException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (InstantiationException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        }

        // we process the instance of a CommandManagerImpl
        if (cmObj != null && cmObj instanceof CommandManager) {
            // The version check runs before the optional ping, so an incompatible installation
            // fails without contacting the server.
            checkVersion(cmdMgrImpl);
            // now test connection
            if (getTestConnection()) {
                // if instructed to do so, test connection right away.
                testConnection(cmdMgrImpl, cmObj);
            }
            // return the object.
            return (CommandManager) cmObj;
        }

        throw new ConfigurationException(getLocalizedMessage(MSG_CMD_MGR_REF_ERROR, new Object[]{}));
    }

    /**
     * This method is used to check for the version of the API running on the cli installation
     * the version is checked against the API version.
     * @param inCMImpl the CommandManagerImpl class.
     * @throws ConfigurationException if the check fails.
     */
    private void checkVersion (Class inCMImpl) throws ConfigurationException {
        Boolean isCompatible;
        String cliVersion;
        try {
			Method method;
			// All three are static methods on the implementation class, invoked with a null
			// target. The build number is stored before compatibility is decided.
			method = inCMImpl.getDeclaredMethod("getCluiVersion");
			method.setAccessible(true);
			cliVersion = (String) method.invoke(null);
			method = inCMImpl.getDeclaredMethod("getBuildNumber");
			method.setAccessible(true);
			mCLUIBuildNumber = (String) method.invoke(null);
			method = inCMImpl.getDeclaredMethod("checkVersion", new Class[]{String.class});
			method.setAccessible(true);
			isCompatible = (Boolean) method.invoke(null, new Object[]{API_VERSION});
        } catch (NoSuchMethodException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (IllegalAccessException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        } catch (InvocationTargetException e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_SYNCHRONIZATION_ERROR, new Object[]{}), e);
        }

        // A null result counts as incompatible.
        if (null != isCompatible && isCompatible.booleanValue()) {
            // all is fine
            return;
        }
        throw new ConfigurationException(getLocalizedMessage(
                MSG_INCOMPATIBLE_VERSION_ERROR, new Object[]{cliVersion, API_VERSION}));
    }

    /**
     * This method is used to test the connection to the server.
     * @param inCMImpl the CommandManagerImpl class.
     * @param inCMImplObj the CommandManagerImpl object.
     * @throws ConfigurationException if the test connection fails.
     */
    private void testConnection(Class inCMImpl, Object inCMImplObj) throws ConfigurationException {
        // attempt to get a connection.
        try {
            // pingServer is an instance method, so it runs on the object just built.
            Method method = inCMImpl.getDeclaredMethod("pingServer");
            method.setAccessible(true);
            method.invoke(inCMImplObj);
        } catch (InvocationTargetException e) {
            // report the message of the exception thrown by the ping call.
            throw new ConfigurationException(getLocalizedMessage(
                MSG_TEST_CONNECTION_FAILURE_ERROR, new Object[]{e.getTargetException().getMessage()}));
        } catch (Exception e) {
            throw new ConfigurationException(getLocalizedMessage(
                MSG_TEST_CONNECTION_FAILURE_ERROR, new Object[]{e.getMessage()}));
        }
    }

    /**
     * This method is used retrieve the localized version of a message in the API bundle.
     * @param messageKey the name of the message that needs to be localized.
     * @param args substitution parameters for a message.
     * @return localized version of the message.
     */
    private String getLocalizedMessage(String messageKey, Object[] args) {
        return mMessenger.messageAsString(messageKey, args);
    }

    /**
     * This method is used to get the ClientConnections for a possible server start.
     * @param inMSPort the Master Server port.
     * @return the client connections.
     */
    private String[] getClientConnections(String inMSPort) {
        // For port "8081" on a '/' system this gives {"-Dnet.client.port.1=8081",
        // "-Oui/clui.config"}.
        String[] clientConnect = new String[2];
        clientConnect[0] = new StringBuffer().append("-Dnet.client.port.1=").append(inMSPort).toString();
        clientConnect[1] = new StringBuffer().append("-O").append(DEF_CLUI_CONFIG).toString();
        return clientConnect;
    }

    /**
     * Prints the usage for this API to standard output and exits.
     */
    private static void printUsage() {
        // Always exits with status 0.
        String usage = "Usage:\n\njava -jar sps-api.jar -path cli_path -version\n"
                + "java -jar sps-api.jar -h\n"
                + "\twhere cli_path points to a valid SPS CLI installation directory.";
        System.out.println(usage);
        System.exit(0);
    }


    /**
     * Retrieves the the value of a command line parameter.
     * @param args the command line arguments
     * @param key the command line  parameter name.
     * @return the command line parameter for the passed in key, or null.
     */
    private static String getParam(String[] args, String key) {
        // Returns the value after the first occurrence of key that is followed by a non-empty
        // token. For {"-path", "", "-path", "/x"} it returns "/x". The value may itself be a flag:
        // "-path -version" yields "-version".
        String ret = null;
        for (int x = 0; x < args.length; x++) {
            if (args[x].equals(key)) {
                if (x + 1 < args.length && args[x + 1] != null && args[x + 1].length() > 0) {
		    ret = args[x + 1];
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Retrieves if a key exists. If requested check for the existance of a value
     * for the asscociated key value pair.
     * @param args the command line arguments
     * @param key the command line  parameter name.
     * @param checkHasValue if a value is required for this key.
     * @return if the param exists or not.
     */
    private static boolean containsParam(String[] args, String key, boolean checkHasValue) {
        // When checkHasValue is false, any occurrence counts. When it is true, the first
        // occurrence that has a value decides; an occurrence without one leaves the result false
        // and the search continues.
        boolean contains = false;
        for (int x = 0; x < args.length; x++) {
            if (args[x].equals(key)) {
		if (!checkHasValue) {
		    contains = true;
		    break;
		}
                if (x + 1 < args.length && args[x + 1] != null && args[x + 1].length() > 0) {
		    contains = true;
		    break;
		}
		contains = false;
            }
        }
        return contains;
    }


    /**
     * Retrieves the name of the rox home directory property.
     */
    private static String getRoxHome() {
        // Returns the property name, not the directory it holds.
        return ROX_HOME_DIR_CONFIG_FLAG;
    }

    /**
     * Sets up command line access to this API.
     * @param args the command line arguments
     * @throws Exception when a fatal error has occurred.
     */
    public static void main(String[] args) throws Exception {
        // With no arguments, main returns quietly without printing usage.
        if (args == null || args.length == 0) {
            return;
        }

        CommandManagerBuilder cmb = new CommandManagerBuilder();

	// first check for internal use only parameters.
	if (containsParam(args, IN_TEST_MODE, false)) {
	    String cliInstPath = getParam(args, CLI_INST_FLAG);
	    File cliInst = new File(cliInstPath);
	    if (!cliInst.exists()) {
		// fatal error occured.
		System.exit(1);
	    }
	    String libOverride = getParam(args, LIB_OVERRIDE_FLAG);
	    String portOverride = getParam(args, MS_PORT_OVERRIDE_FLAG);
	    if (libOverride == null || portOverride == null) {
		// fatal error occured.
		System.exit(2);
	    }
	    // These properties are set before build, so they are in place when the bootstrap runs.
	    System.setProperty(BS_LIBDIR_OVERRIDE, libOverride);
	    String appImplOverride = getParam(args, APP_IMPL_OVERRIDE_FLAG);
	    if (appImplOverride == null) {
		// fatal error occured.
		System.exit(3);
	    }
            System.setProperty(APP_IMPL_DIR_CONFIG_FLAG, appImplOverride);
            System.setProperty("rox_winutils_dir", appImplOverride);
	    // Assigned before setCLIInstallationDir because verification reads mLibOverride.
	    cmb.mLibOverride = libOverride;
	    cmb.msPortOverride = portOverride;
	    cmb.setCLIInstallationDir(cliInst);
	    // Forces a server ping during build; a failure throws out of main.
	    cmb.setTestConnection(true);
	    CommandManager cm = cmb.build();
	    // this class's loader must be the grandparent of the command manager's loader.
	    if (cmb.getClass().getClassLoader() 
		    != cm.getClass().getClassLoader().getParent().getParent()) {
		// fatal error occured.
		System.exit(4);
	    }
	    // all is well
	    System.exit(0);

	} else if (containsParam(args, cmb.getLocalizedMessage(MSG_PATH_SWITCH, new Object[]{}), true) 
		&& containsParam(args, cmb.getLocalizedMessage(MSG_VERSION_SWITCH, new Object[]{}), false)) {
	    String path = getParam(args, cmb.getLocalizedMessage(MSG_PATH_SWITCH, new Object[]{}));
	    // The path equals the version switch when -path was given no real value, e.g. "-path
	    // -version".
	    if (path.equals(cmb.getLocalizedMessage(MSG_VERSION_SWITCH, new Object[]{}))) {
	        printUsage();
	    }
	    cmb.setCLIInstallationDir(new File(path));
	    cmb.build();
	    // build succeeded, but getBuildNumber may have returned null.
	    if (mCLUIBuildNumber == null) {
                System.out.println(cmb.getLocalizedMessage(MSG_UNABLE_VERSION_ERROR,
                     new Object[]{getParam(args, cmb.getLocalizedMessage(MSG_PATH_SWITCH, new Object[]{}))}));
		System.exit(1);
	    }
            System.out.println(cmb.getLocalizedMessage(MSG_VERSION_HEADER, new Object[]{API_VERSION}));
            System.out.println(cmb.getLocalizedMessage(MSG_BUILD_HEADER, new Object[]{mCLUIBuildNumber}));
	} else {
	    printUsage();
	}

    }

    /**
     * Looks up keys in the api_messages bundle for the default locale on every call.
     */
    final static class PublicAPIMessageManager {
        public Locale getDefaultLocale() {
             return java.util.Locale.getDefault();
        }

        private final ResourceBundle getResources(Locale inLocale) {
            return ResourceBundle.getBundle(RESOURCE_CATALOG, inLocale);
        }

        private String messageAsString(String inKeyName, Object[] inArgs) {
            // An empty or null key returns an empty string without any lookup.
            if (null == inKeyName || 0 == inKeyName.length()) {
                return "";
            }

            // get out the correct key for the locale
            String token;
            try {
                token = getToken(inKeyName, getDefaultLocale());
            } catch (MissingResourceException mre1) {
                // if the key is missing, try to fall back to the message
                // error key. If not, we at least return a default message.
                try {
		    return getToken(MESSAGE_NOT_FOUND_KEY, getDefaultLocale());
		} catch (MissingResourceException mre2) {
		    return MESSAGE_NOT_FOUND_MESSAGE;
		}

            }
            // replace tokens
            String output = token;

            // With null args the text is returned unformatted, so MessageFormat quoting such as ''
            // is not applied. Callers in this class always pass an array, even an empty one.
            if (null != inArgs) {
                MessageFormat message = new MessageFormat(token);
                message.setLocale(getDefaultLocale());
                output = message.format(inArgs);
            }
            return output;
        }

        private String getToken(String inKeyName, Locale inLocale)
            throws MissingResourceException {
            return getResources(inLocale).getString(inKeyName);
        }
    }

    /**
     * Stateless, so one shared instance serves every call. It rejects directories that happen to
     * carry the jar's name.
     */
    private static final class BootStrapJarFilter implements FileFilter {
	public static final BootStrapJarFilter INSTANCE = new BootStrapJarFilter();
	public boolean accept(File pathname) {
	    return pathname.isFile() && pathname.getName().equals(BS_JAR);
	}
    }
}
