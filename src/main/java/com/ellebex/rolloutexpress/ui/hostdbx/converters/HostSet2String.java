package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a <code>{@link HostSet}</code> into some <code>String</code>
 * format.
 *
 */
public class HostSet2String
    implements Converter
{
    
    /**
     * Convert <code>HostSet</code> into a <code>String</code> format.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static String convert (HostSet src)
    {
        // The text is the HostSetID's toString. A null src fails inside HostSet2HostSetID.
        return HostSet2HostSetID.convert(src).toString();
    }
}
