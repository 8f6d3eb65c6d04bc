/*
 * Holds the package name and the "ui.util" message key prefix that the command help classes build
 * on; it cannot be instantiated.
 */
package com.ellebex.rolloutexpress.ui.utilities.commands;

public final class PackageInfo {
    
    public static final String NAME = PackageInfo.class.getPackage().getName();
    public static final String MSG_PREFIX = "ui.util";

    private PackageInfo() {
    }
}
