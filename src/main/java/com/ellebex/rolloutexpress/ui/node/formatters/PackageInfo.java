/*
 * Holds the formatter package's message prefix and a helper that builds a localized "cannot write"
 * exception from it.
 */
package com.ellebex.rolloutexpress.ui.node.formatters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {
    public static final String NAME = PackageInfo.class.getPackage().getName();

    public static final String PACKAGE_PREFIX = "ui.node.format";

    public static final String MSG_EX_CANNOT_WRITE = PACKAGE_PREFIX + ".EX_CANNOT_WRITE";

    private PackageInfo() {
    }

    public static void throwCannotWrite(Object o) {
        throw new IllegalArgumentException(
                toText(MSG_EX_CANNOT_WRITE, o));
    }

    /**
     * Passes the object to Context as the argument for the message, so it can appear in the
     * message text.
     */
    public static String toText(String messageKey, Object arg) {
        return Context.getMessageText(messageKey, arg);
    }
}
