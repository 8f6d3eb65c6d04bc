package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.util.iowrappers.ReaderWrapper;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Converts a String into a ReaderWrapper 
 */
public class String2ReaderWrapper implements Converter
{
    /**
     * Converts the String into a ReaderWrapper
     *
     * @param src the value to be converted.
     * @return the ReaderWrapper
     * @throws java.io.FileNotFoundException if the file could not be found
     * @throws java.io.IOException whenever the file could not be read or closed
     */
    public static ReaderWrapper convert(String src) throws FileNotFoundException, IOException
    {
        // Convert the string to the type
        return new ReaderWrapper(src);
    }
}
