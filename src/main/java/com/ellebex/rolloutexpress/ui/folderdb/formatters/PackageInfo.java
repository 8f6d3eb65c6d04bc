/*
 * Holds the message key for input the formatters cannot print. throwCannotWrite always throws
 * IllegalArgumentException with localized text filled in with the object. toText resolves any key
 * with one argument.
 */
package com.ellebex.rolloutexpress.ui.folderdb.formatters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {

    public static final String PACKAGE_PREFIX = "ui.fdb.format";

    public static final String MSG_EX_CANNOT_WRITE = PACKAGE_PREFIX + ".EX_CANNOT_WRITE";

    // no instantiation
    private PackageInfo() {}

    public static void throwCannotWrite(Object inObj) {
        throw new IllegalArgumentException(toText(MSG_EX_CANNOT_WRITE, inObj));
    }

    public static String toText(String messageKey, Object arg) {
        return Context.getMessageText(messageKey, arg);
    }
}
