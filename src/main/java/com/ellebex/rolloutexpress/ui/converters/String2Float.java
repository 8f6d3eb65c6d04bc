package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a String into a Float.  Any String that does not represent a Float within the
 * range of values defined for the Float primitive will cause a NumberFormatException.
 *
 * Leading and trailing whitespace is ignored.
 */
public class String2Float implements Converter
{
    /**
     * Parses a String to determine if it is a valid Float value.  If the String
     * contains a valid Float value, the wrapped value is returned.  Otherwise a
     * NumberFormatException is thrown.
     *
     * @param src A String representation of a Float value.
     * @return a Float equivalent to the src String.
     * @throws NumberFormatException if the String does not contain a parsable float.
     */
    public static Float convert(String src)
    {
        // Convert the value using the java parsing method of Float, but
        // throw our own exceptions so that the caller knows which
        // package request caused the issue.
        try
        {
            // Float.valueOf also accepts "NaN" and "Infinity". Values out of range do not fail:
            // "1e39" becomes Infinity.
            return Float.valueOf(src.trim());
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
