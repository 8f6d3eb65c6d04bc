/*
 * Holds the DateFormat shared by the date converters; subclasses read it through getFormat.
 */
package com.ellebex.rolloutexpress.ui.converters;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

//===========================================================================
/**
 * Holds the date format shared by the date converters.
 *
 */
public abstract class DateBase {
    //======================================================================
    // MEMBERS
    //======================================================================

    public DateFormat mFormat;

    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    public DateBase() {
        // Default pattern: 5 March at 2:07 PM is formatted as "03/05/<year> 14:07".
        mFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    }


    //======================================================================
    // PUBLIC METHODS
    //======================================================================
    public void setFormat ( String format ){
        // Replaces the format object rather than changing the existing one, so any code that still
        // holds the old format keeps it.
        mFormat = new SimpleDateFormat(format);
    }

    public DateFormat getFormat() {
        return mFormat;
    }
}
