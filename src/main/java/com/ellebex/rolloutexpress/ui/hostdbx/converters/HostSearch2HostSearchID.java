package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a <code>{@link HostSearch}</code> to a
 * <code>{@link HostSearchID}</code>.
 *
 */
public class HostSearch2HostSearchID
    implements Converter
{
    
    /**
     * Convert <code>HostSearch</code> into a <code>HostSearchID</code> object.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static HostSearchID convert (HostSearch src)
    {
        // A null src fails with a NullPointerException. Unlike HostSearchID2HostSearch, no server
        // exceptions are declared.
        return src.getID();
    }
}
