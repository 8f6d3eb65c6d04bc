package com.ellebex.util.table;

/**
 * Contains static information about the package.
 */
public final class PackageInfo {

    /////
    // Set up static info (don't change anything in this block).
    //

    static Class packageInfoClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so this can run inside the
     * static NAME initializer.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    // The original exception is kept as the cause.
	    throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
	}
    }


    /**
     * Name of the package, for convenience.
     */
    public static final String NAME =
	((packageInfoClass == null) ?
	 (packageInfoClass = loadClass("com.ellebex.util.table.PackageInfo")) :
	 packageInfoClass).getPackage().getName();


    /**
     * Prefix to use for resource keys.
     */
    public static final String MSG_PREFIX = "util.table";


    // No public or protected constructor, so no instances of this class.
    private PackageInfo() {
    }
}
