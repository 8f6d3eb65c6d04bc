package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts an <code>{@link AppInstance}</code> to an
 * <code>{@link AppInstanceID}</code>.
 *
 */
public class AppInstance2AppInstanceID
    implements Converter
{
    
    /**
     * Convert <code>AppInstance</code> into an <code>AppInstanceID</code>
     * object.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static AppInstanceID convert (AppInstance src)
    {
        // A null src fails with a NullPointerException. Unlike AppInstanceID2AppInstance, this
        // method declares no server or persistence exceptions.
        return src.getID();
    }
}
