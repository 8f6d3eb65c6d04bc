/*
 * Holds the message-key prefix for this package's texts and builds the exception for unwritable
 * results. The prefix differs from NAME, which is the Java package name.
 */
package com.ellebex.rolloutexpress.ui.catdb.formatters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {

    public static final String NAME = 
        PackageInfo.class.getPackage().getName();

    public static final String PACKAGE_PREFIX =
        "ui.cat.format";

    public static final String MSG_EX_CANNOT_WRITE =
        PACKAGE_PREFIX + "." + "EX_CANNOT_WRITE";


    private PackageInfo() {
    }

    /**
     * Throw a standard Exception object having the expected
     * message.
     *
     * @exception IllegalArgumentException
     */
    public static void throwCannotWrite(Object o) {
        // The unwritable object is passed as the message argument, so it can appear in the text.
        throw new IllegalArgumentException(toText(MSG_EX_CANNOT_WRITE, o));
    }

    public static String toText(String messageKey, Object arg) {
        return Context.getMessageText(messageKey, arg);
    }

}
