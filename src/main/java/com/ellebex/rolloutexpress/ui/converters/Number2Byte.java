package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts any number into a Byte.
 */
public class Number2Byte implements Converter
{
    /**
     * Converts any number represented as a Number object into a Byte.
     *
     * @param src a Number.
     * @return a Byte representing the src.
     */
    public static Byte convert(Number src)
    {
        // If the value is a Byte, cast it and return it
        if (src instanceof Byte)
        {
            // An existing Byte is returned as is. Other numbers go through byteValue(), which
            // keeps the low 8 bits, so Integer 300 becomes 44.
            return (Byte) src;
        }

        // Otherwise, cast the number to a byte and return the result
        else
        {
            // Cast the value to a byte and return the value
            return new Byte(src.byteValue());
        }
    }
}
