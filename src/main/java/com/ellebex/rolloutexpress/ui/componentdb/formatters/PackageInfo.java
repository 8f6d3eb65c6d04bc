/*
 * Holds this package's message keys and helpers that turn a key plus one argument into text
 * through Context.
 */
package com.ellebex.rolloutexpress.ui.componentdb.formatters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {
    private PackageInfo() {}

    /**
     * Resolves to this class's package name,
     * "com.ellebex.rolloutexpress.ui.componentdb.formatters".
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();
    public static final String PACKAGE_PREFIX = "ui.cdb.format";
    public static final String MSG_EX_CANNOT_WRITE = "ui.cdb.format.EX_CANNOT_WRITE";
    /**
     * Always throws. The formatters call it as their last fallback when no conversion matches,
     * passing the rejected object as the message argument.
     */
    public static void throwCannotWrite(Object obj) {
        throw new IllegalArgumentException(toText(MSG_EX_CANNOT_WRITE, obj));
    }
    public static String toText(String id, Object arg) {
        return Context.getMessageText(id, arg);
    }
}
