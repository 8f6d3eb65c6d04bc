package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.file.FileUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Subsystem responsible for managing the plugin's database. This class
 * maintains the list of plugin import sessions in progress and dispatches
 * plugin events to the registered listener.
 */
public class PluginDBSubsystem extends Subsystem {

    /**
     * a single instance of this class must always exist.
     */
    private static PluginDBSubsystem sInstance;

    /**
     * Maps each PluginImportSessionID to its PluginImportSession. A Hashtable is used, so each
     * single get or put is synchronized.
     */
    private Hashtable mImportSessions;

    /**
     * listener object that will get notified at appropriate times during
     * the add, edit and delete plugins
     */
    private PluginEventListener mListener;

    /**
     * handles the autoloading of the plugins
     */
    private PluginAutoLoader mAutoLoader;

    /**
     * Wraps IO, missing-subsystem and persistence failures raised while preparing or running the
     * plugin autoload.
     */
    private static com.ellebex.rolloutexpress.message.ROXMessage
        AUTO_LOAD_ERROR = new com.ellebex.rolloutexpress.message
        .ROXMessage("plg.PLUGIN_AUTO_LOAD_ERROR");

    // configuration property element name for CA cert key store.
    private static final String CACERT_PASSWORD = "cacert.key.store.pass";
    // the jre keystore default password
    private static final String CACERT_DEFAULT_PASSWORD = "1if6kro0qt8c4";

    /**
     * These configuration keys sit under the "plugindb." prefix. Both default to "true" in
     * getDefaultConfiguration.
     */
    private static final String VALIDATE_CERT_ON_RE_IMPORT = "validate.cert.on.reimport";
    private static final String VALIDATE_CERT_ON_NEW_IMPORT = "validate.cert.on.new.import";

    /**
     * indicates when a plugin autoload is in progress and allows other objects
     * to check this before doing some processing related to plugins
     */
    private boolean mIsAutoLoading;

    /*
     * the property prefix for the Configuration.
     */
    public static final String propertyPrefix = "plugindb.";
    /**
     * Context which maintains the global transaction context for when a
     * plugin is imported.
     */
    private Context mGlobalImportContext;

    /**
     * Return a single instance of this class. This method is preferred over
     * the constructor for accessing this single instance.
     *
     * @return the PluginDBSubsystem.
     */
    public static PluginDBSubsystem getInstance() {
        // This is null until the Application-taking constructor has run. Each such construction
        // replaces the stored instance.
        return sInstance;
    }

    /**
     * Return the single Context which is the global import context, creating
     * it on first use.
     *
     * @return the global import context
     */
    synchronized Context getImportContext() {
        // The check and creation happen under this object's lock, so concurrent callers get the
        // same single context.
        if (mGlobalImportContext == null) {
            setImportContext(
                new Context("Plugin_Import_Context"));
        }

        return mGlobalImportContext;
    }

    /**
     * the import context to use to perform an import of a plugin.    
     *
     * @param inContext the context which will manage the import of a plugin
     */
    private synchronized void setImportContext(Context inContext) {
        mGlobalImportContext = inContext;
    }


	/**
     * Creates a PluginDBSubsystem. Use {@link #getInstance} for access
     * to a singular instance.
     */
    private PluginDBSubsystem() {
		// This constructor leaves the listener and autoloader unset and does not record sInstance.
		mImportSessions  = new Hashtable();
    }

    public PluginDBSubsystem(Application inApp)
        throws ConfigurationException {
        super(inApp);
        // The instance is published before the autoloader is built, so getInstance() already
        // returns this object while the rest of the constructor runs.
        sInstance = this;
		mImportSessions = new Hashtable();
        // default the PluginEventListener to be a Dummy object.
        mListener       = new DummyListener();

        try {
            // The reset must happen before the autoloader is created, so a data reset clears the
            // plugin repository before any autoload work.
            resetData();
            // create our autoloader object
            mAutoLoader = new PluginAutoLoader(this);
        } catch (IOException e) {
            // IO and missing-subsystem failures carry the autoload message, while plugin errors
            // are wrapped unchanged.
            throw new ConfigurationException(AUTO_LOAD_ERROR,e);
        } catch (PluginException pe) {
            throw new ConfigurationException(pe);
        } catch (UnsupportedSubsystemException se) {
            throw new ConfigurationException(AUTO_LOAD_ERROR,se);
        }
    }

    private void resetData() throws IOException {
        // The repository root is deleted only when persistence is resetting data; otherwise it is
        // kept.
        if (PersistenceManager.getInstance().isResettingData()) {
            FileUtil.ensureDeleted(PluginImpl.getRepoRoot());
        }
    }

    public void postInit() throws ConfigurationException {
        try {
            // The flag is raised only around loadPlugins. The finally block clears it whether
            // loading succeeds or throws.
            mIsAutoLoading = true;
            mAutoLoader.loadPlugins();
        } catch (PluginException pe) {
            throw new ConfigurationException(pe);
        } catch (PersistenceManagerException ie) {
            throw new ConfigurationException(AUTO_LOAD_ERROR,ie);
        } finally {
            mIsAutoLoading = false;
        }

    }

    /**
     * return an array of Strings which contain the
     * plugin configuration names for those plugins which
     * are defined as being capable of autoload.
     *
     * @return an array of plugin name Strings
     */
    public String[] getAutoLoadPluginNames() {
        return mAutoLoader.getAutoLoadPluginNames();
    }

    /**
     * Create a new plugin import session, start its import task and
     * record it under a newly generated session ID.
     */
    PluginImportSessionID createImportSession(PluginDescriptor
                                              inDescriptor)
        throws PersistenceManagerException {
        // generate the SessionID
        PluginImportSessionID session = PluginImportSessionID.generateID();
        // Every import session shares the one global import context from getImportContext.
        PluginImportSession importSession =
            new PluginImportSession(session, inDescriptor, getImportContext());

        try {
      
            // Any Throwable from starting the task becomes an unexpected PluginException. In that
            // case the session is never recorded in mImportSessions.
            startSubsystemTask(importSession);
        } catch (Throwable th) {
            if (Logger.isErrorEnabled(this)) {
                    Logger.debug("ERROR starting import task: " + th,this);
            }
            throw PluginException.unexpectedError(th);
        }

        // for the server side subsystem to keep a handle to for the convenience
        // of not having to pass the session through the call flow. ie. A
        // shorthand way of looking up the the SessionID
        setSession(session, importSession);

        return session;
    }



    /**
     * Get the PluginImportSession associated with this
     * PluginImportSessionID, or null if there is none.
     */
    PluginImportSession getSession(PluginImportSessionID inSessionID) {
        // Returns null when no session was recorded under this ID.
        return (PluginImportSession) mImportSessions.get(inSessionID);
    }    

    /**
     * Records the import session under the given session ID.
     */
    void setSession(PluginImportSessionID inID,
                    PluginImportSession inSession) {
        // A second put under the same ID replaces the earlier session. Nothing in this class
        // removes sessions.
        mImportSessions.put(inID,inSession);
    }

    /**
     * Registers the listener object in this class to get notified
     * when operations on plugins happen. A single listener can be
     * registered at this time.
     * @param inListener The listener object which gets notified of plugin events
     */
    public void registerPluginEventListener(PluginEventListener inListener) {
        // Replaces the current listener, including the default DummyListener. If null is
        // registered, every notify method throws through checkListener.
        mListener = inListener;
    }

    /**
     *
     * @return the default configuration.
     */
    protected DefaultConfiguration[] getDefaultConfiguration()
    {
        // Holds three entries: the encoded keystore password, certificate validation on re-import,
        // and certificate validation on new import.
        DefaultConfiguration[] defaultConfiguration = new DefaultConfiguration[3];

        defaultConfiguration[0] = new DefaultConfiguration(
                                                            CACERT_PASSWORD,
                                                            CACERT_DEFAULT_PASSWORD,
                                                            "The jre/lib/cacert keystore encoded password, encoded using crkeys.");

        defaultConfiguration[1] = new DefaultConfiguration(
                                                            VALIDATE_CERT_ON_RE_IMPORT,
                                                            "true",
                                                            "The default behaviour to validate the " +
                                                            "plugin certificate during a re-import.");

        defaultConfiguration[2] = new DefaultConfiguration(
                                                             VALIDATE_CERT_ON_NEW_IMPORT,
                                                             "true",
                                                             "The default behaviour to validate the " +
                                                             "plugin certificate during a new import.");
        return defaultConfiguration;
    }


    /**
     * define the configuration property prefix used for
     * the plugin database subsystem parameters.
     *           
     * @return the prefix
     */
    protected String getConfigurationPropertyPrefix() {
        return propertyPrefix;
    }

    /*
     * retuen the password for the jre/lib/cacert keystore
     * @return the cacert keystore password in clear text.
     * @exception ConfigurationException thrown if there is a problen getting or decoding
     * the password from the subsystem configuration file.
     */
    public String getConfigCacertKeyStorePass() throws ConfigurationException {
        try {
            // The configured value is stored encoded and is decoded before it is returned. An IO
            // failure during decoding becomes a ConfigurationException.
            return
                com.ellebex.util.string.PasswordEscape.decodePassword(
                    getConfigurationAsString(CACERT_PASSWORD));
        } catch (IOException io) {
            throw new ConfigurationException(io);
        }
    }

    public boolean isAutoLoading() {
        return mIsAutoLoading;
    }

    public boolean getConfigValidateCertOnReimport() throws ConfigurationException {
        return getConfigurationAsBoolean(VALIDATE_CERT_ON_RE_IMPORT) ;
    }

    public boolean getConfigValidateCertOnNewimport() throws ConfigurationException {
        return getConfigurationAsBoolean(VALIDATE_CERT_ON_NEW_IMPORT) ;
    }
   

    PluginEventListener getPluginEventListener() {
        return mListener;
    }

    void pluginAdded(PluginID inID) throws PluginNotificationException {
        // The listener is checked first, so a null listener shows up as
        // PluginNotificationException rather than NullPointerException.
        checkListener();
        mListener.pluginAdded(inID);
    }

    void pluginDeleted(PluginID inID) throws PluginNotificationException {
        checkListener();
        mListener.pluginDeleted(inID);
    }

    void pluginEdited(PluginID inID) throws PluginNotificationException {
        checkListener();
        mListener.pluginEdited(inID);
    }

    void transform(PluginID           inID,
                   InputStream        inXMLDoc,
                   OutputStream       outXMLDoc)
        throws PluginNotificationException {
        checkListener();
        mListener.transform(inID, inXMLDoc, outXMLDoc);
    }

    void checkListener() throws PluginNotificationException {
        if (mListener == null) {
            throw new PluginNotificationException(PluginException.unexpectedError());
        }
    }

    void cancelDelete(PluginImportSessionID inID) throws PluginException {
        PluginImportSession session = getSession(inID);
        // An unknown session ID is reported as an unexpected PluginException, not ignored.
        if (session == null) {
            throw PluginException.unexpectedError();
        }

        session.cancel();
    }

    /**
     * The dummy listener acts like a 'do-nothing' listener.  If
     * the developer does not override the listener, he won't get 'null pointer'
     * errors with this dummy object.
     */
    private class DummyListener implements PluginEventListener {
        public void DummyListener() { }

        public void pluginAdded(PluginID pluginID)
            throws PluginNotificationException {
        }

        public void transform(PluginID           pluginID,
                              InputStream        inXMLDoc,
                              OutputStream       outXMLDoc)
            throws PluginNotificationException {
            try {
                // Reads the whole input as text, prefixes "transform" and writes it out with the
                // platform default encoding. For example, an input of "<a/>" produces
                // "transform<a/>".
                String input = new String(
                    CopyUtil.readText(new InputStreamReader(inXMLDoc)));
                String test = new StringBuffer().append("transform").append(
                    input).toString();
                outXMLDoc.write(test.getBytes());
            } catch (java.io.IOException ioe) {
                throw new com.ellebex.rolloutexpress.systemmodel.plugindb
                    .PluginNotificationException(ioe);
            }
        }
        public void pluginDeleted(PluginID pluginID)
            throws PluginNotificationException {
        }
        public void pluginEdited(PluginID pluginID)
            throws PluginNotificationException {
        }

    }

    public void createRepoForPlugin(PluginDescriptor inDesc)
        throws com.ellebex.rolloutexpress.persist.exception
        .PersistenceManagerException, RPCException, IOException {
            // Looks up the stored plugin by the descriptor's name and builds its repository from
            // that descriptor.
            Plugin plugin = SinglePluginQuery.byName(
                                                      inDesc.getName()).select();
            plugin.createRepoFromDescriptorMS(inDesc);
     


    }

}
