package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a String into a Integer.  Any String that does not represent a Integer within the
 * range of values defined for the Integer primitive will cause a NumberFormatException.
 *
 * Leading and trailing whitespace is ignored.
 */
public class String2Integer implements Converter
{
    /**
     * Parses a String to determine if it is a valid Integer value.  If the String
     * contains a valid Integer value, the wrapped value is returned.  Otherwise a
     * NumberFormatException is thrown.
     *
     * @param src A String representation of a Integer value.
     * @return a Integer equivalent to the src String.
     * @throws NumberFormatException if the String does not contain a parsable int.
     */
    public static Integer convert(String src)
    {
        // Convert the value using the java parsing method of Integer, but
        // throw our own exceptions so that the caller knows which
        // package request caused the issue.
        try
        {
            return Integer.valueOf(src.trim());
        }
        catch (NumberFormatException nfe)
        {
            PackageInfo.throwNumberFormat(src.trim());
            return null;
        }
    }
}
