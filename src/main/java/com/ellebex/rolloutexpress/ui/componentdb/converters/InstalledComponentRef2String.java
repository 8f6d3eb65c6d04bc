package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converter to convert a given InstalledComponentRef object to a
 * delimited String.
 *
 * <p>Output String format is:
 * <code>"installedComponentName:installedComponentVersion:installedComponentInstallPath"</code>
 *
 */
public class InstalledComponentRef2String
    extends InstalledResourceRefBase
    implements Converter
{
    /**
     * Converts the given InstalledComponentRef into a delimited String.
     *
     * @return a colon delimited string.
     */
    public static String convert(InstalledComponentRef src)
    {
        // Only the first character of PART_DELIMITERS is used.
        char delimiter = PART_DELIMITERS.charAt(0);
        StringBuffer buf = new StringBuffer();

        // A null part is written as empty text, never as "null".
        if (src.getComponentName() != null)
            buf.append(src.getComponentName());

        // Both delimiters are always written, even for null parts, so the output always has at
        // least two separators. For example, name "web", a null version and path "/opt" give
        // "web::/opt".
        buf.append(delimiter);

        if (src.getComponentVersion() != null)
            buf.append(src.getComponentVersion());

        buf.append(delimiter);

        if (src.getInstallPath() != null)
            buf.append(src.getInstallPath());

        return buf.toString();
    }
}
