package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a String into a Long.  Any String that does not represent a Long within the
 * range of values defined for the Long primitive will cause a NumberFormatException.
 *
 * Leading and trailing whitespace is ignored.
 */
public class String2Long implements Converter
{
    /**
     * Parses a String to determine if it is a valid Long value.  If the String
     * contains a valid Long value, the wrapped value is returned.  Otherwise a
     * NumberFormatException is thrown.
     *
     * @param src A String representation of a Long value.
     * @return a Long equivalent to the src String.
     * @throws NumberFormatException if the String does not contain a parsable long.
     */
    public static Long convert(String src)
    {
        // Convert the value using the java parsing method of Long, but
        // throw our own exceptions so that the caller knows which
        // package request caused the issue.
        try
        {
            return Long.valueOf(src.trim());
        }
        catch (NumberFormatException nfe)
        {
            PackageInfo.throwNumberFormat(src.trim());
            return null;
        }
    }
}
