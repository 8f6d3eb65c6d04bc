package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts an <code>{@link AppInstance}</code> into some <code>String</code>
 * format.
 *
 */
public class AppInstance2String
    implements Converter
{
    
    /**
     * Convert <code>AppInstance</code> into a <code>String</code> format.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static String convert (AppInstance src)
    {
        // The result is the ID's toString. String2AppInstance treats such text as an ID when it
        // carries no prefix. A null src fails inside AppInstance2AppInstanceID.
        return AppInstance2AppInstanceID.convert(src).toString();
    }
}
