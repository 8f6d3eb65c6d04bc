package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.util.iowrappers.InputStreamWrapper;

import java.io.FileNotFoundException;

/**
 * Converts a String into an input stream wrapper.
 */
public class String2InputStreamWrapper implements Converter
{
    /**
     * Converts the String into an input stream wrapper.
     *
     * @param src the value to be converted.
     * @return the input stream wrapper.
     * @throws java.io.FileNotFoundException if the file could not be found
     */
    public static InputStreamWrapper convert(String src) throws FileNotFoundException
    {
        // Convert the string to the type
        return new InputStreamWrapper(src);
    }
}
