package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts any number into a Float.
 */
public class Number2Float implements Converter
{
    /**
     * Converts any number represented as a Number object into a Float.
     *
     * @param src a Number.
     * @return a Float representing the src.
     */
    public static Float convert(Number src)
    {
        // If the value is a Float, cast it and return it
        if (src instanceof Float)
        {
            // An existing Float is returned as is. Precision is lost above 2^24, so Integer
            // 16777217 becomes 16777216.0f.
            return (Float) src;
        }

        // Otherwise, cast the number to a float and return the result
        else
        {
            // Cast the value to a float and return the value
            return new Float(src.floatValue());
        }
    }
}
