package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts any number into a Long.
 */
public class Number2Long implements Converter
{
    /**
     * Converts any number represented as a Number object into a Long.
     *
     * @param src a Number.
     * @return a Long representing the src.
     */
    public static Long convert(Number src)
    {
        // If the value is a Long, cast it and return it
        if (src instanceof Long)
        {
            // An existing Long is returned as is. Fractions are dropped toward zero, so Double
            // -2.9 becomes -2.
            return (Long) src;
        }

        // Otherwise, cast the number to a long and return the result
        else
        {
            // Cast the value to a long and return the value
            return new Long(src.longValue());
        }
    }
}
