package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a <code>{@link HostSearch}</code> into some <code>String</code>
 * format.
 *
 */
public class HostSearch2String
    implements Converter
{
    
    /**
     * Convert <code>HostSearch</code> into a <code>String</code> format.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static String convert (HostSearch src)
    {
        // The text is the HostSearchID's toString. A null src fails inside
        // HostSearch2HostSearchID.
        return HostSearch2HostSearchID.convert(src).toString();
    }
}
