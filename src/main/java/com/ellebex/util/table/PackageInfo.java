package com.ellebex.util.table;

/**
 * Contains static information about the package.
 */
public final class PackageInfo {

    /////
    // Set up static info (don't change anything in this block).
    //


    /**
     * Name of the package, for convenience.
     */
    public static final String NAME =
	PackageInfo.class.getPackage().getName();


    /**
     * Prefix to use for resource keys.
     */
    public static final String MSG_PREFIX = "util.table";


    // No public or protected constructor, so no instances of this class.
    private PackageInfo() {
    }
}
