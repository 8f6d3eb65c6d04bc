/*
 * Sets up the web UI's server side: the constructor builds the tasks directory path, reads the
 * navbar XML file named by the navbarFile setting from the home directory's custom directory,
 * checks that the root element's version attribute is "1.0", and builds the first CustomNavbar
 * from it. It then loads the login configurations and registers a plugin event listener, where
 * failures are only logged at debug level, and lastly starts a TomcatThread on the configured
 * Tomcat home. refreshNavbar rebuilds the navbar from the root node kept after parsing and bumps a
 * counter that callers can read. The no-argument constructor sets none of this up.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.RequiredConfiguration;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginDBSubsystem;
import com.ellebex.rolloutexpress.ui.web.custom.CustomNavbar;
import com.ellebex.rolloutexpress.ui.web.custom.PluginEventsHandler;
import com.ellebex.rolloutexpress.ui.web.users.LoginConfigurationBean;
import com.ellebex.util.DOMElementEnumeration;
import com.ellebex.util.file.XMLUtil;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class WebServerSubsystem extends Subsystem implements StringConstants {
    
    public static final String CONFIG_PREFIX = "webserver";
    public static final String CONFIG_VARNAME_TOMCAT_HOME = "TomcatHome";
    public static final String CUSTOM_DIR = "custom";
    public static final String TASKS_DIR  = "tasks";
    public static final String IMAGES_DIR = "images";

    private static final String NAVBAR_FILE = "navbarFile";
    /**
     * Starts with a separator because the constructor appends it directly to the custom directory
     * with none in between, e.g. home "/opt/rox" gives "/opt/rox/custom/navbar/navbar.xml" on a
     * system whose separator is "/".
     */
    private static final String NAVBAR_FILE_VALUE =
            File.separator + "navbar" + File.separator + "navbar.xml";
    private static final String NAVBAR_FILE_VERSION = "1.0";

    public static final String DEFAULT_CONFIG_TOMCAT_HOME = ".";
    
    private CustomNavbar mNavbar;
    private TomcatThread mTomcatThread;
    private String mTasksDir;

    private Node mRootNavbarNode;
    
    private static final String ATTR_VERSION = "version";
    
    /*
     * This is a count of how many times we've built the XML Navbar.
     */
    private int mRefreshNavbarCount = 0;


    public WebServerSubsystem(Application inApplication)
        throws ConfigurationException {
        
        super(inApplication);
        // Ends with a separator so callers can append a file name directly, e.g. home "/opt/rox"
        // gives "/opt/rox/custom/tasks/".
        mTasksDir = mApplication.getHomeDirAbsPath() + File.separator
                + CUSTOM_DIR + File.separator + TASKS_DIR
                + File.separator;
        String configFileName = getConfigurationAsString(NAVBAR_FILE);
        FileInputStream f = null;
        try {
            f = new FileInputStream(mApplication.getHomeDirAbsPath()
                                    + File.separator 
                                    + CUSTOM_DIR
                                    + configFileName);
            
        } catch (FileNotFoundException e) {
            // The missing file is reported through PackageInfo with the configured name, not the
            // full path that was tried.
            PackageInfo.throwConfigNotFound(configFileName);
        }

        try {
        // The document's first child is kept as the root, and refreshNavbar walks this same node
        // later. It must carry a version attribute, since getNamedItem returns null when the
        // attribute is absent and the getNodeValue call then throws.
        mRootNavbarNode = XMLUtil.parse(new InputSource(f)).getFirstChild();
        String version = mRootNavbarNode.getAttributes().
            getNamedItem(ATTR_VERSION).getNodeValue();
        
        if (!(NAVBAR_FILE_VERSION.equals(version))) {
            PackageInfo.throwVersionMismatch(NAVBAR_FILE_VERSION, version);
        }

        // The first navbar is built here, so the refresh count is 1 once construction succeeds.
        refreshNavbar();
        } finally {
        try {
            // An error while closing the stream is ignored, so it cannot replace an exception
            // thrown by parsing or version checking.
            f.close();
        } catch (IOException ioe) {
        }
        }

        // Load the login configurations, then register custom plugin listener
        try {
            // Failures here are only logged at debug level, so startup continues. The login
            // configurations come first: an application without a plugin subsystem (the
            // stand-alone web UI) throws at getPluginDBSubsystem.
            new LoginConfigurationBean();
            LoginConfigurationBean.init(this);
            PluginEventsHandler peh = new PluginEventsHandler(this);
            PluginDBSubsystem pdbs = inApplication.getPluginDBSubsystem();
            pdbs.registerPluginEventListener(peh);
        } catch (UnsupportedSubsystemException use) { 
            if (Logger.isDebugEnabled(this)) {
                Logger.debug(
                        "UnsupportedSubsystemException thrown;",
                        use,
                        this);
            }

        } catch (EllebexException re) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug(
                        "EllebexException thrown;",
                        re,
                        this);
            }
        }
        
        // Tomcat starts last, on its own thread, after the navbar and login steps; a missing
        // TomcatHome setting throws ConfigurationException out of the constructor before the
        // thread is created.
        mTomcatThread = new TomcatThread(getConfigTomcatHome());
        mTomcatThread.start();
    }

    /**
     * Leaves mApplication unset, so getDefaultConfiguration returns null for an instance made this
     * way.
     */
    public WebServerSubsystem() {
        super();
    }

    public void shutdown() throws EllebexShutdownException {
    }

    protected DefaultConfiguration[] getDefaultConfiguration() {
        if (mApplication == null) {
            return null;
        }
        // TomcatHome is required and has no default; navbarFile falls back to NAVBAR_FILE_VALUE
        // when it is not configured.
        return new DefaultConfiguration[] {
                new RequiredConfiguration(CONFIG_VARNAME_TOMCAT_HOME,
                        "This is a required variable that denotes the " +
                        "location of Tomcat"),
                new DefaultConfiguration(NAVBAR_FILE,
                                         NAVBAR_FILE_VALUE,
                                         "Navbar configuration file")
        };
    }

    public String getConfigTomcatHome() throws ConfigurationException {
        return getConfigurationAsString(CONFIG_VARNAME_TOMCAT_HOME);
    }

    protected String getConfigurationPropertyPrefix() {
        return CONFIG_PREFIX;
    }

    public CustomNavbar getNavbar() {
        return mNavbar;
    }

    /**
     * We rebuild the Navbar object from the navbar XML root node.
     * When this is done, we bump up the refresh count for this subsystem.
     */
    public void refreshNavbar() {
        // Locks on the subsystem so that two refreshes cannot interleave the rebuild and the count
        // increment; getNavbar and getRefreshNavbarCount read without this lock.
        synchronized(this) {
            // The navbar is built from the first element under the root node.
            DOMElementEnumeration e =
                new DOMElementEnumeration(mRootNavbarNode);
            // we'll need to validate here!
            mNavbar = new CustomNavbar(e.nextElement());
            // A caller that saved a count of 1 sees 2 after one more refresh, which tells it a new
            // CustomNavbar object is in place.
            mRefreshNavbarCount++;
        }
    }

    /**
     * Find out how many times the Navbar bean has refreshed itself.
     */
    public int getRefreshNavbarCount() {
        return mRefreshNavbarCount;
    }

    public String getTasksDir() {
        return mTasksDir;
    }
}
