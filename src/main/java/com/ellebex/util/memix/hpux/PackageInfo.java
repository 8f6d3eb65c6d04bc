/*
 * Holds the package name and message key prefix for the HP-UX host package; it cannot be
 * instantiated.
 */
package com.ellebex.util.memix.hpux;

public final class PackageInfo {

    public static final String NAME =
        PackageInfo.class.getPackage().getName();

    //
    //  Event code prefix.
    //
    public static final String MSG_PREFIX = "util.memix.hpux";

    private PackageInfo () {}



}
