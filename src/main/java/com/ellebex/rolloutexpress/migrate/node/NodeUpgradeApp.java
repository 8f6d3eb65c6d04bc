package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.node.NodeUtils;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OptionalDataException;
import java.util.Properties;

/**
 * Abstract class implementation that is used by all the upgrades steps for
 * the node.
 * <p>
 * The algorithm is this:<br>
 * 1. The logging system is initialized in the constructor.<br>
 * 2. {@link #run()} reads the application home directory from the system
 * property <code>rox_home_dir</code> and the node properties from
 * {@link #getPropertyStream()}, and prepares the backup base directory.<br>
 * 3. The array of {@link NodeUpgradeStep}s is acquired from {@link #getUpgradeSteps()},
 * and the upgrade steps are carried out in order.  Their status is written
 * to stdout.<br>
 * 4. The application notifies the parent JVM of the upgrade status.  
 * This is done by {@link #exitFailed() System.exit(1)} upon failure, or 
 * {@link #exitSucceeded() System.exit(0)} upon success.
 * <p>
 * The following system properties are used:<br>
 * 1. <code>rox_home_dir</code> - The application home directory.<br>
 * 2. {@link #PROPERTY_IS_RA} - Is the application running as the RA Node?<br>
 * 3. {@link #PROPERTY_IS_LD} - Is the application running as the Launchdeck Server?<br>
 * 4. {@link #PROPERTY_TARGET_VERSION} - The version to upgrade to.<br>
 * 5. {@link #PROPERTY_SOURCE_VERSION} - The version to upgrade from.<br>
 * <p>
 * The node property <code>rox_data_dir</code>, read from the property stream,
 * is used to locate the upgrade work and backup directories.
 */
public abstract class NodeUpgradeApp implements NodeUpgradeContext
{
    /**
     * System property, retrieved using {@link Boolean#getBoolean(java.lang.String)},
     * that signifies if the server application running the step is a 
     * RA Node.
     */
    public static final String PROPERTY_IS_RA 
        = "rox_is_ra";
    
    /**
     * System property, retrieved using {@link Boolean#getBoolean(java.lang.String)},
     * that signifies if the server application running the step is a 
     * Launchdeck server.
     */
    public static final String PROPERTY_IS_LD
        = "rox_is_ld";
    
    /**
     * The upgrade target version that the application is being upgraded
     * to.  This value is acquired from {@link System#getProperty(java.lang.String)}.
     * <p>
     * Retrieved using the key {@value}.
     */
    public static final String PROPERTY_TARGET_VERSION
        = "rox_upgrade_target_version";
    
    /**
     * The upgrade source version that the application is being upgraded
     * from.  This value is acquired from {@link System#getProperty(java.lang.String)}.
     * <p>
     * Retrieved using the key {@value}.
     */
    public static final String PROPERTY_SOURCE_VERSION
        = "rox_upgrade_source_version";
    
    /** The application home directory */
    private File                    mHomeDir;
    /** The properties of the application.  Acquired from the property stream. */
    private Properties              mProperties;
    
    /**  
     * Initializes the logging system.  Protected for subclass use.
     */
    protected NodeUpgradeApp() 
        throws IllegalArgumentException
    {
        // Initialize the logging system
        Logger.initializeLoggingSystem();
    }

    /** 
     * Return the application home directory of the node
     */
    public File getApplicationHomeDir()
    {
        // This is null until init has run. Steps only see it after init has checked that it is a
        // directory.
        return mHomeDir;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isAppRA() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        // Unset or any other value gives false.
        return Boolean.getBoolean(PROPERTY_IS_RA);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isAppLD() {
        return Boolean.getBoolean(PROPERTY_IS_LD);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getTargetVersion()
    {
        // This returns null if the property is not set.
        return System.getProperty(PROPERTY_TARGET_VERSION);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getSourceVersion()
    {
        return System.getProperty(PROPERTY_SOURCE_VERSION);
    }

    /**
     * {@inheritDoc}
     */
    public File getUpgradeTempFilesDir()
    {        
        // This requires the properties to be loaded and rox_data_dir to be present. If
        // rox_data_dir is missing, new File(null) throws NullPointerException.
        return NodeUtils.getUpgradeJarTmpDir(
            NodeUtils.getUpgradeWorkDir(
                new File(getNodeProperty("rox_data_dir"))
                    .getAbsolutePath()
            )
        );
    }
    
    /**
     * {@inheritDoc}
     */
    public File getUpgradeBackupBaseDir() {
        // Backups are kept per source version, in a subdirectory named after it under the backup
        // base in rox_data_dir. If the source version property is unset, File(File, String) throws
        // NullPointerException on the null child.
        return new File(
            NodeUtils.getUpgradeBackupBaseDir(
                new File(
                    getNodeProperty("rox_data_dir")
                ).getAbsolutePath()
            ),
            getSourceVersion()
        );
    }
    
    /**
     * {@inheritDoc}
     */
    public String getNodeProperty(String inPropertyName)
    {
        // mProperties is null until initProperties has run, so calling this earlier throws
        // NullPointerException.
        return mProperties.getProperty(inPropertyName);
    }
    
    /**
     * {@inheritDoc}
     */
    public void logMessage(ROXMessage inMessage)
    {
        // Messages go to stdout, where the step status of the run is reported.
        System.out.println(inMessage.toString());
    }
    
    /**
     * {@inheritDoc}
     */
    public void logError(Exception inError)
    {
        // Stack traces also go to stdout, so errors appear in the same stream as the step
        // messages.
        inError.printStackTrace(System.out);
    }
    
    /**
     * Initializes the environment, runs all applicable upgrade steps in order
     * and exits the process with the resulting status.
     */
    protected void run() {
        
        NodeUpgradeStep steps[];
        ROXMessage      stepDesc; // for logging
        
        try {
            // This must run first, because steps depend on the home directory, properties and
            // backup directory set here. Any failure goes to the catch and exits with 1 before a
            // step runs.
            init();
            
            // Retrieve the array of upgrade steps.  Let subclasses handle
            // valid and invalid cases.
            steps = getUpgradeSteps();
            
            // A null array from getUpgradeSteps throws NullPointerException here, which ends in a
            // failed exit.
            for (int c = 0; c < steps.length; c++) {
                
                // Retrieve the current step
                NodeUpgradeStep currentStep = steps[c];
                
                // Retrieve the description before running the step.
                stepDesc = currentStep.getStepDescription();
                
                // Determine if we should run in the current environment.
                if (currentStep.shouldRunStep(this)) {
                    logMessage(new ROXMessage(
                        Messages.MSG_UPGRADE_START_STEP,
                        stepDesc.toString()
                    ));
                        
                    // Run it
                    currentStep.executeStep(this);
                        
                    // DONE is logged only when executeStep returns normally. An exception skips it
                    // and leaves the loop, so later steps never run.
                    logMessage(new ROXMessage(
                        Messages.MSG_UPGRADE_DONE_STEP,
                        stepDesc.toString()
                    ));
                } else {
                    logMessage(new ROXMessage(
                        Messages.MSG_UPGRADE_SKIP_STEP,
                        stepDesc.toString()
                    ));
                }
            }
            // The exit code is 0 only after every step was either run or skipped without an
            // exception.
            exitSucceeded();
        } catch (Exception inException) {
            // Only Exception subclasses reach this point. The first one, from init or from any
            // step, is printed and ends the process with status 1.
            logError(inException);
            exitFailed();
        }
    }
    
    /**
     * Initialize the environment of the application.
     * <p>
     * Initialize the {@link #mHomeDir}, the properties read from
     * {@link #getPropertyStream()}, and the backup base directory.
     * 
     * @throws  IllegalArgumentException
     *      The system property <code>rox_home_dir</code> has not been set,
     *      or it does not name a directory.
     */
    private void init() 
        throws IOException, ClassNotFoundException
    {
        String  homePath;
        
        // Retrieve the application home directory
        homePath = System.getProperty("rox_home_dir");
        if (homePath == null) {
            throw new IllegalArgumentException(new ROXMessage(Messages
                .MSG_UPGRADE_NO_HOME_DIR,
                "rox_home_dir"
            ).toString());
        }
        
        mHomeDir = new File(homePath);
        // isDirectory is false both for a missing path and for a path that names a regular file.
        if (!mHomeDir.isDirectory()) {
            throw new IllegalArgumentException(new ROXMessage(Messages
                .MSG_UPGRADE_INVALID_HOME_DIR,
                homePath
            ).toString());
        }
        
        // Initialize variables acquired from the property stream
        initProperties();
        
        // This must follow initProperties, because the backup path is built from rox_data_dir and
        // the source version.
        initBackupBaseDir();
    }
    
    /**
     * Initialize the backup base directory
     */
    private void initBackupBaseDir()
    {
        // Start with an empty backup base directory
        File backupBaseDir = getUpgradeBackupBaseDir();
        // Content left by an earlier run for the same source version is deleted, so each run
        // starts with an empty backup directory.
        NodeUtils.deleteAllFiles(backupBaseDir);
        backupBaseDir.mkdirs();
    }
    
    /**
     * Initialize {@link #mProperties} using the {@link #getPropertyStream()}
     * data.
     * 
     * @throws  IOException
     *      Errors occured while acquiring the properties data.
     */
    protected void initProperties() 
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        // Acquire the data
        mProperties = NodeUtils.streamToProperties(getPropertyStream());
    }
    
    /**
     * This method should return the stream needed to configure the application.
     * <p>
     * The default <i>getPropertyStream()</i> returns {@link System#in}.
     * <p>
     * If a special stream if necessary, this method should be overriden.
     * 
     * @return The non-null stream, config info for the upgrade step.
     */
    protected InputStream getPropertyStream() {
        // By default the launching process must write the node properties to this process's
        // standard input.
        return System.in;
    }
    
    /**
     * Terminates the current process by calling {@link System#exit(int)} with 
     * 1.
     */
    protected void exitFailed() {
        // System.exit does not return. A subclass override that returns lets run() return normally
        // instead.
        System.exit(1);
    }
    
    /**
     * Terminates the current process by calling {@link System#exit(int)} with 
     * 0.
     */
    protected void exitSucceeded() {
        // An override that returns lets run() return normally instead of ending the process.
        System.exit(0);
    }
    
    /**
     * Returns all the upgrade steps.
     * <p>
     * All upgrade steps need to be returned using this location.
     * The {@link NodeUpgradeStep#shouldRunStep(NodeUpgradeContext)}
     * method is used to determine if an upgrade step should be included in the 
     * upgrade or not.  If it returns True, the upgrade step is executed.
     * Otherwise, the step is skipped.
     * <p>
     * If there are no upgrade steps, an array with length 
     * 0 should be returned.
     * The method must not return a <code>null</code> array.
     * 
     * @return  An ordered array of upgrade steps.
     */
    public abstract NodeUpgradeStep[] getUpgradeSteps();
}
