package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppTypeCriteria;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.String2StringArray;

/**
 * Converts the <code>String</code> representation of constants, into
 * a <code>{@link AppTypeCriteria}</code>.
 *
 */
public class String2AppTypeCriteria
    extends AppTypeCriteriaBase
    implements Converter
{
    
    /**
     * Convert an String representation to its AppTypeCriteria equivalent.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static AppTypeCriteria convert (String src)
        throws IllegalArgumentException
    {
        String2StringArray converter = new String2StringArray ();
        // The whole delimiter string is passed to the splitter, although the writer only ever
        // emits its first character.
        converter.setDelimiters (TYPE_DELIMITERS);
        String[] types = converter.convert (src);
        
        AppTypeCriteria criteria = new AppTypeCriteria ();
        // Starts from a reset criteria so that only the listed tokens end up included.
        criteria.reset ();
        
        // EMPTY is recognised only as the sole token. Mixed with other tokens, it is rejected as
        // an unknown type.
        if (types.length == 1 && types[0].equals (EMPTY))
        {
            return criteria;
        }
        
        // Example: "RA|MS" sets RA and MS. A repeated token just sets its flag again. Any other
        // token throws an IllegalArgumentException.
        for (int i = 0; i < types.length; i ++)
        {
            if (types[i].equals (INCLUDE_RA))
                criteria.setIncludeRA (true);
            else if (types[i].equals (INCLUDE_LD))
                criteria.setIncludeLD (true);
            else if (types[i].equals (INCLUDE_MS))
                criteria.setIncludeMS (true);
            else if (types[i].equals (INCLUDE_NONE))
                criteria.setIncludeNone (true);
            else
                PackageInfo.throwUnknownHostAppType (types[i]);
        }

        return criteria;
    }
}
