package com.ellebex.util.memix;

public final class PackageInfo {

    /**
     * Takes the package name of this class, giving "com.ellebex.util.memix".
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();
    
    public static final String MSG_PREFIX = "util.memix";
    
    private PackageInfo() {
    }

}
