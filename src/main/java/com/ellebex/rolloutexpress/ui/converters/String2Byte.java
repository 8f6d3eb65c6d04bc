package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a String into a Byte.  Any String that does not represent a Byte within the
 * range of values defined for the Byte primitive will cause a NumberFormatException.
 *
 * Leading and trailing whitespace is ignored.
 */
public class String2Byte implements Converter
{
    /**
     * Parses a String to determine if it is a valid Byte value.  If the String
     * contains a valid Byte value, the wrapped value is returned.  Otherwise a
     * NumberFormatException is thrown.
     *
     * @param src A String representation of a Byte value.
     * @return a Byte equivalent to the src String.
     * @throws NumberFormatException if the String does not contain a parsable byte.
     */
    public static Byte convert(String src)
    {
        // Convert the value using the java parsing method of Byte, but
        // throw our own exceptions so that the caller knows which
        // package request caused the issue.
        try
        {
            // Only -128 to 127 parse after trimming, so "128" fails.
            return Byte.valueOf(src.trim());
        }
        catch (NumberFormatException nfe)
        {
            // The library exception is replaced by one that carries this package's message, built
            // from the trimmed input.
            PackageInfo.throwNumberFormat(src.trim());
            return null;
        }
    }
}
