/*
 * Delimiter constants for Hashtable string conversion: ';' between pairs, '=' between a key and
 * its value, and ',' between list elements.
 */
package com.ellebex.rolloutexpress.ui.converters;

//===========================================================================
/**
 * Holds the delimiters used by the Hashtable converters.
 *
 */
public abstract class HashtableBase {
    //======================================================================
    // CONSTANTS
    //======================================================================

    protected static final String PAIR_DELIMITERS =
        ";";

    protected static final String KEY_VALUE_DELIMITERS =
        "=";

    /**
     * Written before a list value so that a list can be told apart from a plain value.
     */
    protected static final String STRING_ARRAY_PREFIX =
        "[]";
    protected static final String STRING_ARRAY_DELIMITERS =
        ",";

    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    public HashtableBase() {
    }
}
