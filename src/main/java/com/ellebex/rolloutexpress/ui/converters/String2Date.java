package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Converts a String into a Date.  Any String that cannot be parsed by the
 * configured date format will cause a ParseException.
 */
public class String2Date extends DateBase implements Converter
{
    /**
     * Parses a String to determine if it is a valid Date value.  If the String
     * contains a valid Date value, the wrapped value is returned.  Otherwise a
     * ParseException is thrown.
     *
     * @param src A String representation of a Date value.
     * @return a Date equivalent to the src String.
     * @throws ParseException if the String does not contain a parsable date.
     */
    public Date convert(String src) throws ParseException
    {
        // Use the date format to parse the value
        DateFormat format = getFormat();
        // A DateFormat is not safe for concurrent use, so parses on the shared format object are
        // serialized. The input is not trimmed, and text after a parsable date is ignored.
        synchronized (format)
        {
            return format.parse(src);
        }
    }
}
