/*
 * Converts a Calendar to text in two steps: Calendar2Date turns it into a Date, then Date2String
 * formats that Date; both helpers can be swapped through the setters.
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

import java.util.Calendar;

//===========================================================================
/**
 * Converts a Calendar into a String by way of a Date.
 *
 */
public class Calendar2String
    implements Converter
{
    //======================================================================
    // MEMBERS
    //======================================================================

    private Calendar2Date mCalendar2Date;
    /**
     * This instance's date format decides the output text; by default it uses DateBase's pattern
     * "MM/dd/yyyy HH:mm".
     */
    private Date2String mDate2String;

    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    public Calendar2String() {
        mCalendar2Date = new Calendar2Date();
        mDate2String = new Date2String();
    }


    //======================================================================
    // PUBLIC METHODS
    //======================================================================

    public void setCalendar2Date(Calendar2Date calendar2Date){
        mCalendar2Date = calendar2Date;
    }

    public Calendar2Date getCalendar2Date() {
        return mCalendar2Date;
    }

    public void setDate2String(Date2String date2string){
        mDate2String = date2string;
    }

    public Date2String getDate2String() {
        return mDate2String;
    }


    /**
     * For example, a calendar set to 5 March at 14:07 goes to a Date and then, with the default
     * format, to "03/05/<year> 14:07".
     */
    public String convert(Calendar src){
        return getDate2String()
            .convert(getCalendar2Date().convert(src));
    }
}
