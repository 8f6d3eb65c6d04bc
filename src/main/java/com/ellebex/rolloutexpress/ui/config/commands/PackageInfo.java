package com.ellebex.rolloutexpress.ui.config.commands;

//===========================================================================
/**
 * Various constants for this package.
 *
 */
public final class PackageInfo {
    //======================================================================
    // CONSTANTS
    //======================================================================
    /**
     * The package name that this class lives in.
     */
    public static final String NAME =
        PackageInfo.class.getPackage().getName();

    /**
     * The prefix used by all resource bundle keys for messages
     * in this resource bundle.
     */
    public static final String PACKAGE_PREFIX = "ui.cfg";

    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    /**
     * Prevent creation of this class.
     */
    private PackageInfo() {
    }
}
