package com.ellebex.util.memix;

public final class PackageInfo {

    static Class packageInfoClass;
    
    /**
     * Loads this class by name and takes its package name, giving "com.ellebex.util.memix". The
     * class is cached in packageInfoClass.
     */
    public static final String NAME = (packageInfoClass == null ?
        (packageInfoClass = classForName("com.ellebex.util.memix.PackageInfo")) : packageInfoClass).getPackage().getName();
    
    public static final String MSG_PREFIX = "util.memix";
    
    private PackageInfo() {
    }

    static Class classForName(final String className) {
        try {
            return Class.forName(className); 
        } catch (final ClassNotFoundException ex) { 
            // Turns the checked exception into an Error, keeping the cause attached.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex); 
        }
    }

}
