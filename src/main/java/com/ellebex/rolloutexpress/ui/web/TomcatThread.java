package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;

import java.io.File;
import java.io.IOException;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Catalina;

/**
 * This class is responsible for running tomcat
 */

public class TomcatThread extends SafeThread implements StringConstants {

    protected String mTomcatHome;

    protected Exception mCaughtException;

    protected Catalina mServer;

    /**
     * A file path relative to the Tomcat home, starting with a separator. For example, home
     * "/opt/tomcat" gives "/opt/tomcat/conf/server.xml" on Unix.
     */
    protected static final String SERVER_CONFIG_DIR =
            File.separator + "conf" + File.separator + "server.xml";
    protected static final String THREAD_NAME = "ROXTomcatThread";

    // The variable to tag the tomcat config option
    protected static final String VAR_TOMCAT_CONFIG = "-config";
    protected static final String VAR_TOMCAT_STOP = "-stop";

    // The string used to tell catalina to gracefully startup
    protected static final String START_ARGUMENT = "start";
        
    //*****************
    // Public Methods
    //*****************

    /**
    * Constructor
    */
    public TomcatThread (String inTomcatHome) {
        super(THREAD_NAME);
        mTomcatHome = inTomcatHome;
    }

    /**
    * This method runs Tomcat server using the Catalina loader instance and the
    * server.xml config file below the Tomcat home directory
    */
    public void run() {
 
        try {
            // First lets convert mTomcatHome to a canonical path. This way
            // we can be guaranteed that we will get a nice clean path with
            // no funny chars like ".."
            File homeFile = new File(mTomcatHome);
            // If canonicalization fails, the path stays as given and startup still proceeds.
            mTomcatHome = homeFile.getCanonicalPath();
        } catch (IOException ex) {
            // <FIXME> eventually, tomcat should print all errors through the
            // logger.
            Logger.error(SC_TOMCAT_ERROR + ex, this);
            System.out.println(SC_TOMCAT_ERROR + ex);
            ex.printStackTrace();
        }

        try {
            // These are used by Catalina when it is run:
            // catalina.home specifies the top level directory of your Tomcat
            //  installation.
            // catalina.base specifies where Tomcat will retrieve configuration
            //  information for a particular instance. If you want to run
            //  multiple instances of Tomcat concurrently from a single
            //  installation, you will want to set this variable for each
            //  instance. If this variable is not set, its value will default
            //  to the same value as catalina.home.
            System.setProperty("catalina.home", mTomcatHome);
            // These are JVM-wide system properties, so they affect everything in this process that
            // reads them.
            System.setProperty("catalina.base", mTomcatHome);

            // Here we run start catalina to use the specified config file
            // and to just start the server
            String[] args = {VAR_TOMCAT_CONFIG, mTomcatHome + SERVER_CONFIG_DIR,
                             START_ARGUMENT };
            mServer = new Catalina();
            // Catalina uses this class's loader as its parent, so the server can see classes
            // loaded alongside this thread.
            mServer.setParentClassLoader(getClass().getClassLoader());
            // Only RuntimeExceptions are caught here; the error is logged and the thread ends.
            mServer.process(args);
        } catch (RuntimeException ex) {
            // <FIXME> eventually, tomcat should print all errors through the
            // logger.
            Logger.error(SC_TOMCAT_ERROR + ex, this);
            System.out.println(SC_TOMCAT_ERROR + ex);
            ex.printStackTrace();
        }

    }



    /**
     * stops the tomcat instance by passing the config file and the
     * -stop option to catalina
     */
    public void stopTomcat() throws LifecycleException {

        String[] args = {VAR_TOMCAT_CONFIG, mTomcatHome + SERVER_CONFIG_DIR,
                         VAR_TOMCAT_STOP};
        // Precondition: run() must already have created mServer. It sends stop using the same
        // config file as start.
        mServer.process(args);
    }


}
