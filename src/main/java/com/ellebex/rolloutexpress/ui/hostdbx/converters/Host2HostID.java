package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a <code>{@link Host}</code> to a <code>{@link HostID}</code>.
 *
 */
public class Host2HostID
    implements Converter
{
    
    /**
     * Convert <code>Host</code> into a <code>HostID</code> object.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static HostID convert (Host src)
    {
        // A null src fails with a NullPointerException. Unlike HostID2Host, no server exceptions
        // are declared.
        return src.getID();
    }
}
