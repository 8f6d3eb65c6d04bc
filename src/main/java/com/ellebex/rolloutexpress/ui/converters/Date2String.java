package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

import java.text.DateFormat;
import java.util.Date;

//===========================================================================
/**
 * Converts a Date into a String using the configured format.
 *
 */
public class Date2String
    extends DateBase
    implements Converter
{
    public String convert(Date src) {
        // The format is fetched once, so the lock and the formatting use the same object even if
        // setFormat replaces it in the meantime.
        DateFormat format = getFormat();
        
        StringBuffer buffer = null;
        // DateFormat is not thread safe
        synchronized ( format ){
            buffer = new StringBuffer();
            buffer.append( format.format(src) );
        }

        return buffer.toString();
    }
}
