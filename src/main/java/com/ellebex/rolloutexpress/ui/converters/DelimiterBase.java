/*
 * Stores a delimiter string for subclasses, defaulting to a single comma.
 */
package com.ellebex.rolloutexpress.ui.converters;

//===========================================================================
/**
 * Holds the delimiters used by delimiter based converters.
 *
 */
public abstract class DelimiterBase {
    //======================================================================
    // MEMBERS
    //======================================================================
    public static final String DEFAULT_DELIMITERS = ",";
    /**
     * Holds whatever setDelimiters stores; no check is made on the value.
     */
    private String mDelimiters = DEFAULT_DELIMITERS;

    //======================================================================
    // PUBLIC METHODS
    //======================================================================

    public void setDelimiters(String delimiters){
        mDelimiters = delimiters;
    }

    public String getDelimiters() {
        return mDelimiters;
    }
}
