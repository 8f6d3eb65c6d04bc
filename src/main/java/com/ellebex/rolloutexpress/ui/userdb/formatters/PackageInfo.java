/*
 * Holds the formatter package's message keys and builds its error. throwCannotWrite always raises
 * an IllegalArgumentException whose text is the localized EX_CANNOT_WRITE message, with the object
 * that could not be written as its argument.
 */
package com.ellebex.rolloutexpress.ui.userdb.formatters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo
{
    /**
     * Taken from the class's own package at load time rather than written out as a literal.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();
    public static final String PACKAGE_PREFIX = "ui.udb.format";

    private PackageInfo()
    {
        // not instantiated
    }

    public static final String MSG_EX_CANNOT_WRITE = PACKAGE_PREFIX + ".EX_CANNOT_WRITE";

    public static void throwCannotWrite(Object o)
        throws IllegalArgumentException
    {
        throw new IllegalArgumentException(toText(MSG_EX_CANNOT_WRITE, o));
    }

    public static String toText(String messageKey, Object arg)
    {
        return Context.getMessageText(messageKey, arg);
    }

}
