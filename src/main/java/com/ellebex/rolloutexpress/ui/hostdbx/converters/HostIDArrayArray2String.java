package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a <code>HostID[][]</code> to a <code>String</code>
 * representation.
 *
 */
public class HostIDArrayArray2String
    extends HostIDArrayArrayBase
    implements Converter
{
    
    /**
     * Convert a <code>HostID[][]</code> into a <code>String</code> format.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static String convert (HostID[][] src)
    {
        char arrayDelim = ARRAY_DELIMITERS.charAt (0);
        char idDelim = ID_DELIMITERS.charAt (0);
        StringBuffer results = new StringBuffer ();
        
        // Rows are joined by ';' and the IDs within a row by ','. Example: {{a,b},{c}} gives
        // "a,b;c", and an empty middle row leaves an empty slot, as in "a;;c". A null array throws
        // a NullPointerException.
        for (int i = 0; i < src.length; i++)
        {
            if (i > 0) results.append (arrayDelim);
            
            for (int j = 0; j < src[i].length; j++)
            {
                if (j > 0) results.append (idDelim);
                
                results.append (src[i][j]);
            }
        }

        return results.toString ();
    }
}
