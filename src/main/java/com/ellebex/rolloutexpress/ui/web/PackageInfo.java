package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.ConfigurationException;

/**
 * The PackageInfo class is responsible for establishing the centralized
 * definitions unique to the "ui.web" package.
 *
 * <p>Exception types in this class will be thrown, but will never be
 * caught here.</p>
 *
 */
public final class PackageInfo {

    /* Avoid instanciation */
    private PackageInfo() {}

    /** 
     * Name of this package, that being the the name of this class's package.
     */
    public static final String NAME = 
        PackageInfo.class.getPackage().getName();

    /** The prefix used by messages in this packages */
    public static final String MSG_PREFIX = "ui.web";

    /** Message key for the version mismatch error */
    public static final String EX_VERSION_MISMATCH  = 
                                            MSG_PREFIX + ".EX_VERSION_MISMATCH";

    /** Message key for the configuration not found error */
    public static final String EX_CONFIG_NOT_FOUND = MSG_PREFIX + ".EX_CONFIG_NOT_FOUND"; 

    /** Convenience method for throwing the versions do not match exception */
    public static void throwVersionMismatch(String expectedVersion, String actualVersion)
    throws ConfigurationException {        
        // This always throws. The arguments fill the message in the order expected, actual.
        throw new ConfigurationException(
            EX_VERSION_MISMATCH, new Object[] { expectedVersion, actualVersion });
    }

    /** Convenience method for throwing the configuration not found exception */
    public static void throwConfigNotFound(String configName) 
    throws ConfigurationException {        
        // This always throws, with the configuration name as the only message argument.
        throw new ConfigurationException(
            EX_CONFIG_NOT_FOUND, new Object[] { configName });
    }

}
