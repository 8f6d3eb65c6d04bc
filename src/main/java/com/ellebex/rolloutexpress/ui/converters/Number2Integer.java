package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts any number into a Integer.
 */
public class Number2Integer implements Converter
{
    /**
     * Converts any number represented as a Number object into a Integer.
     *
     * @param src a Number.
     * @return a Integer representing the src.
     */
    public static Integer convert(Number src)
    {
        // If the value is a Integer, cast it and return it
        if (src instanceof Integer)
        {
            // An existing Integer is returned as is. intValue() truncates, so Long 4294967297L
            // becomes 1 and Double 2.9 becomes 2.
            return (Integer) src;
        }

        // Otherwise, cast the number to a int and return the result
        else
        {
            // Cast the value to a int and return the value
            return new Integer(src.intValue());
        }
    }
}
