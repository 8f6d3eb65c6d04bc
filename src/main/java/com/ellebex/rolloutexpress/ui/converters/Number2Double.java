package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts any number into a Double.
 */
public class Number2Double implements Converter
{
    /**
     * Converts any number represented as a Number object into a Double.
     *
     * @param src a Number.
     * @return a Double representing the src.
     */
    public static Double convert(Number src)
    {
        // If the value is a Double, cast it and return it
        if (src instanceof Double)
        {
            // An existing Double is returned as is. Large longs lose precision in doubleValue(),
            // so 9007199254740993L becomes 9007199254740992.0.
            return (Double) src;
        }

        // Otherwise, cast the number to a double and return the result
        else
        {
            // Cast the value to a double and return the value
            return new Double(src.doubleValue());
        }
    }
}
