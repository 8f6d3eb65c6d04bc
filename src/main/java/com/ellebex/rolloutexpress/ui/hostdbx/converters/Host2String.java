package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts an <code>{@link Host}</code> into its id in
 * <code>String</code> format.
 *
 */
public class Host2String
    implements Converter
{
    
    /**
     * Convert <code>Host</code> into a <code>String</code> format.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static String convert (Host src)
    {
        // The text is the HostID's toString. A null src fails inside Host2HostID.
        return Host2HostID.convert(src).toString();
    }
}
