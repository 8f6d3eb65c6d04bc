package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Converts a String into a Calendar.  Any String that cannot be parsed into a Date
 * will cause a ParseException.  This
 * convertor actually uses {@link String2Date} and {@link Date2Calendar} converters behind
 * the scenes to properly convert to a <tt>Date</tt> and <tt>Calendar</tt>.
 */
public class String2Calendar implements Converter
{
    /**
     * Master String to Date converter
     */
    private String2Date mString2Date = new String2Date();

    /**
     * Master Date to Calendar Converter
     */
    private Date2Calendar mDate2Calendar = new Date2Calendar();

    /**
     * Sets the master String to Date converter
     *
     * @param string2Date the converter to set
     */
    public void setString2Date(String2Date string2Date)
    {
        // Each instance starts with its own helper converters. A null set here fails only on the
        // next convert().
        mString2Date = string2Date;
    }

    /**
     * Gets the master String to Date converter
     *
     * @return the converter
     */
    public String2Date getString2Date()
    {
        return mString2Date;
    }

    /**
     * Sets the master Date to Calendar converter
     *
     * @param date2Calendar the converter to set
     */
    public void setDate2Calendar(Date2Calendar date2Calendar)
    {
        mDate2Calendar = date2Calendar;
    }

    /**
     * Gets the master Date to Calendar converter
     *
     * @return the converter
     */
    public Date2Calendar getDate2Calendar()
    {
        return mDate2Calendar;
    }

    /**
     * Converts a String to a Calendar
     *
     * @param src the source string
     * @return the calendar from the string
     * @throws ParseException when the string cannot be parsed into a date
     */
    public Calendar convert(String src) throws ParseException
    {
        // Parsing runs first. A ParseException propagates, and the Date-to-Calendar step never
        // sees a failed parse.
        return getDate2Calendar().convert(getString2Date().convert(src));
    }
}
