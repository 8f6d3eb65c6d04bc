package com.ellebex.rolloutexpress.ui.userdb.formatters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo
{
    /**
     * Reads packageInfoClass before its declaration below. This works because that field has no
     * initializer, so it is still null here and keeps the value set.
     */
    public static final String NAME = (PackageInfo.packageInfoClass == null ? (PackageInfo.packageInfoClass = classForName("com.ellebex.rolloutexpress.ui.userdb.formatters.PackageInfo")) : PackageInfo.packageInfoClass).getPackage().getName();
    public static final String PACKAGE_PREFIX = "ui.udb.format";

    private PackageInfo()
    {
        // not instantiated
    }

    /**
     * Resolves to "ui.udb.format.EX_CANNOT_WRITE". The formatters' NO_RESULT keys share this
     * prefix.
     */
    public static final String MSG_EX_CANNOT_WRITE = PACKAGE_PREFIX + ".EX_CANNOT_WRITE";

    /**
     * Always throws. The message is looked up by key with o as its argument.
     */
    public static void throwCannotWrite(Object o)
        throws IllegalArgumentException
    {
        throw new IllegalArgumentException(toText(MSG_EX_CANNOT_WRITE, o));
    }

    public static String toText(String messageKey, Object arg)
    {
        return Context.getMessageText(messageKey, arg);
    }

    /*package*/ static Class packageInfoClass;
    /*package*/ static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

}
