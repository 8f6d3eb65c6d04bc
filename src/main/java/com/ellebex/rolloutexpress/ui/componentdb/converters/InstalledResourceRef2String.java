package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledResourceRef;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converter to convert a given InstalledResourceRef object to a
 * delimited String.
 *
 * <p>Output String format is:
 * <code>"resourceID:installPath"</code>
 *
 */
public class InstalledResourceRef2String
    extends InstalledResourceRefBase
    implements Converter
{
    /**
     * Converts the given InstalledResourceRef into a delimited String.
     *
     * @return a colon delimited string.
     */
    public static String convert(InstalledResourceRef src)
    {
        char delimiter = PART_DELIMITERS.charAt(0);
        StringBuffer buf = new StringBuffer();

        // A null ID is written as empty text.
        if (src.getResourceID() != null)
            buf.append(src.getResourceID());

        // The delimiter is always written. For example, a null ID with path "/opt" gives ":/opt",
        // and a null path gives "id:".
        buf.append(delimiter);

        if (src.getInstallPath() != null)
            buf.append(src.getInstallPath());

        return buf.toString();
    }
}
