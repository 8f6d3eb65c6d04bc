package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a String into a Double.  Any String that does not represent a Double within the
 * range of values defined for the Double primitive will cause a NumberFormatException.
 *
 * Leading and trailing whitespace is ignored.
 */
public class String2Double implements Converter
{
    /**
     * Parses a String to determine if it is a valid Double value.  If the String
     * contains a valid Double value, the wrapped value is returned.  Otherwise a
     * NumberFormatException is thrown.
     *
     * @param src A String representation of a Double value.
     * @return a Double equivalent to the src String.
     * @throws NumberFormatException if the String does not contain a parsable double.
     */
    public static Double convert(String src)
    {
        // Convert the value using the java parsing method of Double, but
        // throw our own exceptions so that the caller knows which
        // package request caused the issue.
        try
        {
            // Double.valueOf also accepts "NaN" and "Infinity". Values out of range do not fail:
            // "1e400" becomes Infinity.
            return Double.valueOf(src.trim());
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
