package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a <code>{@link HostSet}</code> to a
 * <code>{@link HostSetID}</code>.
 *
 */
public class HostSet2HostSetID
    implements Converter
{
    
    /**
     * Convert <code>HostSet</code> into a <code>HostSetID</code> object.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static HostSetID convert (HostSet src)
    {
        // A null src fails with a NullPointerException. Unlike HostSetID2HostSet, no server
        // exceptions are declared.
        return src.getID();
    }
}
