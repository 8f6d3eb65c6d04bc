package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.PhysicalCriteria;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts an <code>{@link PhysicalCriteria}</code> into the
 * <code>String</code> representation of its combined constants.
 *
 */
public class PhysicalCriteria2String
    extends PhysicalCriteriaBase
    implements Converter
{
    
    /**
     * Convert an PhysicalCriteria to it's String representation.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static String convert (PhysicalCriteria src)
    {
        // Null criteria and empty criteria both map to the EMPTY token.
        if (src == null || src.isEmptyCriteria())
        {
            return EMPTY;
        }

        StringBuffer retval = new StringBuffer ();
        // Tracks whether a token has already been written, so that '|' goes only between tokens.
        // Example: both flags set gives "PHYS|VIRT".
        boolean append = false;
        
        if (src.getIncludePhysical())
        {
            retval.append (INCLUDE_PHYSICAL);
            append = true;
        }

        if (src.getIncludeVirtual())
        {
            if (append) retval.append (TYPE_DELIMITERS.charAt(0));
            retval.append (INCLUDE_VIRTUAL);
            append = true;
        }

        return retval.toString ();
    }
}
