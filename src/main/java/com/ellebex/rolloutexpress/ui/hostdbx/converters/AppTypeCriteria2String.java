package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppTypeCriteria;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts an <code>{@link AppTypeCriteria}</code> into the
 * <code>String</code> representation of its combined constants.
 *
 */
public class AppTypeCriteria2String
    extends AppTypeCriteriaBase
    implements Converter
{
    
    /**
     * Convert an AppTypeCriteria to it's String representation.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static String convert (AppTypeCriteria src)
    {
        // Null criteria and empty criteria both map to the EMPTY token. String2AppTypeCriteria
        // reads that token back as a reset criteria.
        if (src == null || src.isEmptyCriteria())
        {
            return EMPTY;
        }

        StringBuffer retval = new StringBuffer ();
        // Tracks whether a token has already been written, so that '|' goes only between tokens.
        // Example: RA and MS set gives "RA|MS", and all four set gives "RA|LD|MS|NONE".
        boolean append = false;
        
        if (src.getIncludeRA())
        {
            retval.append (INCLUDE_RA);
            append = true;
        }

        if (src.getIncludeLD())
        {
            if (append) retval.append (TYPE_DELIMITERS.charAt(0));
            retval.append (INCLUDE_LD);
            append = true;
        }

        if (src.getIncludeMS())
        {
            if (append) retval.append (TYPE_DELIMITERS.charAt(0));
            retval.append (INCLUDE_MS);
            append = true;
        }

        if (src.getIncludeNone())
        {
            if (append) retval.append (TYPE_DELIMITERS.charAt(0));
            retval.append (INCLUDE_NONE);
        }

        return retval.toString ();
    }
}
