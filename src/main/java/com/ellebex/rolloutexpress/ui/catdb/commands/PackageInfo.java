package com.ellebex.rolloutexpress.ui.catdb.commands;

/**
 * This class holds package information for
 * catdb commands.
 */
public final class PackageInfo {
    /**
     * Read from the class at load time, so it follows a package rename.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();
    public static final String PACKAGE_PREFIX = "ui.cat";

    private PackageInfo() {
        // no instances
    }
}
