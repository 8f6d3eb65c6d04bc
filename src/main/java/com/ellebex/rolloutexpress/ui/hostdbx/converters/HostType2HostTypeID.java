package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a <code>{@link HostType}</code> to a <code>{@link HostTypeID}</code>.
 *
 */
public class HostType2HostTypeID
    implements Converter
{
    
    /**
     * Convert <code>HostType</code> into a <code>HostTypeID</code> object.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static HostTypeID convert (HostType src)
    {
        // A null src fails with a NullPointerException. Unlike HostTypeID2HostType, no server
        // exceptions are declared.
        return src.getID();
    }
}
