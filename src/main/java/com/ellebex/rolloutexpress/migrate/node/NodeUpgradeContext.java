package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;

import java.io.File;

/**
 * Instances of this interface represent an interface that provides access
 * to common information that an upgrade step might need.
 *
 */
public interface NodeUpgradeContext
{
    /** Return the application home directory */
    public File getApplicationHomeDir();
    
    /**
     * Is the application running as the RA Node?
     */
    public boolean isAppRA();
    
    /**
     * Is the application running as the Launchdeck server?
     */
    public boolean isAppLD();
    
    /** 
     * Returns a non-<code>null</code> directory that should be used 
     * as the temporary directory to place working JAR bits in.
     */
    public File getUpgradeTempFilesDir();
    
    /** 
     * Returns a non-<code>null</code> directory that should be used
     * as the backup directory.
     */
    public File getUpgradeBackupBaseDir();
    
    /**
     * Log a message
     */
    public void logMessage(ROXMessage inMessage);
    
    /**
     * Log an error that has occured while executing the upgrade step.
     */
    public void logError(Exception inError);
    
    /**
     * Returns the version that the application is being upgraded to.
     */
    public String getTargetVersion();

    /**
     * Returns the version that the user is upgrading the application from.
     */    
    public String getSourceVersion();
    
    /**
     * Returns the value of a given node property with this key, or 
     * <code>null</code> otherwise.
     */
    public String getNodeProperty(String inPropertyName);
}
