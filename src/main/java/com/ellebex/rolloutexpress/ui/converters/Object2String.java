package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts any object into a String.
 */
public class Object2String implements Converter
{
    /**
     * Converts any object into a String.
     *
     * @param src any object that is not <code>null</code>.
     * @return a String corresponding to the result of calling src.toString().
     */
    public static String convert(Object src)
    {
        // A null src throws NullPointerException. The text is neither escaped nor trimmed.
        return src.toString();
    }
}
