package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts any number into a Short.
 */
public class Number2Short implements Converter
{
    /**
     * Converts any number represented as a Number object into a Short.
     *
     * @param src a Number.
     * @return a Short representing the src.
     */
    public static Short convert(Number src)
    {
        // If the value is a Short, cast it and return it
        if (src instanceof Short)
        {
            // An existing Short is returned as is. shortValue() keeps the low 16 bits, so Integer
            // 70000 becomes 4464.
            return (Short) src;
        }

        // Otherwise, cast the number to a short and return the result
        else
        {
            // Cast the value to a short and return the value
            return new Short(src.shortValue());
        }
    }
}
