package com.ellebex.util.memix.solaris;

/**
 * Holds information about the package that other classes may need.
 */
public final class PackageInfo
{
    /**
     * Specifies the package name for the Solaris code.
     */
    public static final String NAME = (PackageInfo.cachedPackageInfoClass == null ?
 (PackageInfo.cachedPackageInfoClass = classForName("com.ellebex.util.memix.solaris.PackageInfo")) :
 PackageInfo.cachedPackageInfoClass).getPackage().getName();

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

    /**
     * Filled on first use by the NAME initializer.
     */
    static Class cachedPackageInfoClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an Error so it can be thrown while static fields are
            // being initialized.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
