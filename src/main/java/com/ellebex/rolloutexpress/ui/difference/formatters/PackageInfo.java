/*
 * Holds package-wide constants, the message-key prefix shared by these formatters, and a helper
 * that formatters call to reject objects they cannot render.
 */
package com.ellebex.rolloutexpress.ui.difference.formatters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {

    //
    // Constants
    //

    public static final String NAME      = PackageInfo.class.getPackage().getName();
    public static final String MSG_PREFIX = "ui.cmp.format";
    public static final String EX_CANNOT_WRITE = MSG_PREFIX + ".EX_CANNOT_WRITE";


    //
    // Class methods
    //

    private PackageInfo() {}

    /**
     * Throws IllegalArgumentException with the localized "cannot write" text, passing the object
     * as the message argument.
     */
    public static void throwCannotWrite(Object o) {
        throw new IllegalArgumentException(
            Context.getMessageText(EX_CANNOT_WRITE, o));
    }

}
