/*
 * Holds this package's name, its message-key prefix and a helper that raises a localized
 * cannot-write error.
 */
package com.ellebex.rolloutexpress.ui.executor.formatters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {

    public final static String NAME =
        PackageInfo.class.getPackage().getName();

    public static final String PACKAGE_PREFIX =
        "ui.pe.format";

    private PackageInfo() {
    }

    public static String toText(String messageKey, Object obj) {
        return Context.getMessageText(messageKey, obj);
    }

    /**
     * Always throws IllegalArgumentException; its message is the EX_CANNOT_WRITE text filled in
     * with obj.
     */
    public static void throwCannotWrite(Object obj) {
        throw new IllegalArgumentException(
            toText(MSG_EX_CANNOT_WRITE, obj));
    }

    public static final String MSG_EX_CANNOT_WRITE =
        PACKAGE_PREFIX + ".EX_CANNOT_WRITE";

}
