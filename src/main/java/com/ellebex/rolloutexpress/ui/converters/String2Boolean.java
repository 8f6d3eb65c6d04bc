package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

import java.text.ParseException;

/**
 * Converts the following values into their respective Boolean
 * values:
 * <ul>
 *   <li> "true", "yes", "t", "+": new Boolean(true)
 *   <li> "false", "no", "f", "-": new Boolean(false)
 * </ul>
 * in this list, "true", "yes", "t", "false", "no", "f" are case insensitive.
 * White space at the head and tail of the string is ignored.
 * All others cause a ParseException with the EX_UNKNOWN_FORMAT message to be thrown.
 */
public class String2Boolean implements Converter
{
    /**
     * Converts a string into the Boolean value it represents based on a predefined
     * convention.
     *
     * @param src any String that is not <code>null</code> and can be interpreted
     *            as a Boolean value by the developed convention.
     * @return a Boolean, new Boolean(true) or new Boolean(false).
     */
    public static Boolean convert(String src)
        throws ParseException
    {
        // A null src throws NullPointerException. Trimming first lets " Yes " match.
        src = src.trim();

        // These forms are for true values
        if (("true".equalsIgnoreCase(src)) ||
            ("yes".equalsIgnoreCase(src)) ||
            ("t".equalsIgnoreCase(src)) ||
            ("+".equals(src)))
        {
            // "+" and "-" are compared exactly, while the word forms ignore case.
            return new Boolean(true);
        }

        // These forms are for false values
        else if (("false".equalsIgnoreCase(src)) ||
                 ("no".equalsIgnoreCase(src)) ||
                 ("f".equalsIgnoreCase(src)) ||
                 ("-".equals(src)))
        {
            return new Boolean(false);
        }

        // If we made it to here, then the string is of an unknown format
        else
        {
            // The message shows the trimmed text. This call always throws, so the following return
            // is never reached.
            PackageInfo.throwBadFormat(src);
            return null;
        }

    }
}
