package com.ellebex.util.memix.solaris;

/**
 * Holds information about the package that other classes may need.
 */
public final class PackageInfo
{
    /**
     * Specifies the package name for the Solaris code.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();

    /**
     * The prefix which all Solaris resources start with.
     */
    public static final String MSG_PREFIX = "util.memix.solaris";

    /**
     * Holds constants only, so it has no instances.
     */
    private PackageInfo ()
    {
    }

}
