/*
 * Converts a Calendar to the Date for the same instant, through a static convert method.
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

import java.util.Calendar;
import java.util.Date;

//===========================================================================
/**
 * Converts a Calendar into a Date.
 *
 */
public class Calendar2Date
    implements Converter
{
    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    public Calendar2Date() {
    }


    //======================================================================
    // PUBLIC METHODS
    //======================================================================

    public static Date convert(Calendar src) {
        // A null src throws NullPointerException here, because getTime is called on it.
        return src.getTime();
    }
}
