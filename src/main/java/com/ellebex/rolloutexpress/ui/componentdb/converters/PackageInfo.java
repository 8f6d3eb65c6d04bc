package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.ui.Context;

/**
 * Converter package info that provides constants, etc.
 *
 */
public final class PackageInfo
{
    /**
     * The name of this package.
     */
    public static final String NAME =
        PackageInfo.class.getPackage().getName();

    /**
     * The prefix of locale properties in this component package.
     */
    public static final String PACKAGE_PREFIX = "ui.cdb.convert";

    /**
     * Message resource key for the illegal VariableSettings name
     * exception message.
     */
    public static final String MSG_EX_ILLEGAL_VARSETTINGS_NAME =
        PACKAGE_PREFIX + ".EX_ILLEGAL_VARSETTINGS_NAME";

    /**
     * Private so the class is never instantiated; it only holds constants and static helpers.
     */
    private PackageInfo()
    {
    }

    /*-------------------------------------------------------*/
    /*  General Methods                                      */
    /*-------------------------------------------------------*/

    /**
     * Throws an IllegalArgumentException with a message indicating that
     * the name specified for a VariableSettings is invalid.
     */
    public static void throwIllegalVarSettingsName(String name)
    {
        // Always throws. The message uses the key above, with the offending name substituted for
        // {0}.
        throw new IllegalArgumentException(
            toText(MSG_EX_ILLEGAL_VARSETTINGS_NAME, name));
    }

    /**
     * Converts a message with the given key from this package into a
     * String using the current locale.
     *
     * @param  key  the key of the message.
     * @param  arg  the single argument to substitute for '{0}'.
     * @return the locale-specific text of the message in the current locale.
     */
    public static String toText(String key, Object arg)
    {
        // Text is looked up through Context at call time, so it follows the locale current when
        // called.
        return Context.getMessageText(key, arg);
    }
}
