package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts an <code>{@link HostType}</code> into its id in
 * <code>String</code> format.
 *
 */
public class HostType2String
    implements Converter
{
    
    /**
     * Convert <code>HostType</code> into a <code>String</code> format.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static String convert (HostType src)
    {
        // The text is the HostTypeID's toString. A null src fails inside HostType2HostTypeID.
        return HostType2HostTypeID.convert(src).toString();
    }
}
