package com.ellebex.rolloutexpress.ui.rule.formatters;

import com.ellebex.rolloutexpress.ui.Context;

/**
 * Information about this package.
 *
 */
public final class
PackageInfo {


    /** In:  An invalid object was passed to a formatter.
     *    {$p0} = The invalid object.
     */

    /**
     * Our package name.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();

    /**
     * The prefix that is at the beginning of all message keys in this package.
     */
    public final static String PACKAGE_PREFIX = "ui.rule.format";

    public final static String MSG_EX_CANNOT_WRITE = "ui.rule.format.EX_CANNOT_WRITE";

    // cannot be instantiated
    private PackageInfo() {}


    /**
     * Throw a cannot write exception.
     * @param o  The invalid object that cannot be written.
     */
    public static void
    throwCannotWrite(Object o) {
        // Always throws.
        throw new IllegalArgumentException(toText(MSG_EX_CANNOT_WRITE, o));
    }


    /**
     * Create a message text with a single parameter.
     */
    public static String toText(String messageKey, Object arg) {
        return Context.getMessageText(messageKey, arg);
    }
}
