package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a String into a Short.  Any String that does not represent a Short within the
 * range of values defined for the Short primitive will cause a NumberFormatException.
 *
 * Leading and trailing whitespace is ignored.
 */
public class String2Short implements Converter
{
    /**
     * Parses a String to determine if it is a valid Short value.  If the String
     * contains a valid Short value, the wrapped value is returned.  Otherwise a
     * NumberFormatException is thrown.
     *
     * @param src A String representation of a Short value.
     * @return a Short equivalent to the src String.
     * @throws NumberFormatException if the String does not contain a parsable short.
     */
    public static Short convert(String src)
    {
        // Convert the value using the java parsing method of Short, but
        // throw our own exceptions so that the caller knows which
        // package request caused the issue.
        try
        {
            return Short.valueOf(src.trim());
        }
        catch (NumberFormatException nfe)
        {
            PackageInfo.throwNumberFormat(src.trim());
            return null;
        }
    }
}
