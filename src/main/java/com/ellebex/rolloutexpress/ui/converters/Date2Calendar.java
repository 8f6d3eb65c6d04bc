/*
 * Converts a Date into a GregorianCalendar that holds the same instant, through a static convert
 * method.
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

//===========================================================================
/**
 * Converts a Date into a Calendar.
 *
 */
public class Date2Calendar
    implements Converter
{
    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    public Date2Calendar() {
    }


    //======================================================================
    // PUBLIC METHODS
    //======================================================================

    public static Calendar convert(Date src) {
        // The new calendar takes the default time zone and locale, and setTime then moves it to
        // src's instant; a null src fails in setTime.
        Calendar dst = new GregorianCalendar();
        dst.setTime(src);
        return dst;
    }
}
