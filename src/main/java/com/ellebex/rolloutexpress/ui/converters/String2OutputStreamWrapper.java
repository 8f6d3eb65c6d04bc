package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.util.iowrappers.OutputStreamWrapper;

import java.io.FileNotFoundException;

/**
 * Converts a String into an output stream.
 */
public class String2OutputStreamWrapper implements Converter
{
    /**
     * Converts the String into an output stream wrapper.
     *
     * @param src the value to be converted.
     * @return the output stream wrapper.
     * @throws java.io.FileNotFoundException if the file could not be opened
     */
    public static OutputStreamWrapper convert(String src) throws FileNotFoundException
    {
        // Convert the string to the type
        return new OutputStreamWrapper(src);
    }
}
