package com.ellebex.util.regex;

import com.ellebex.rolloutexpress.EllebexException;

import java.util.regex.PatternSyntaxException;

/**
 * Exception thrown when an invalid regualar expression pattern
 * is specified.
 *
 */
public class RegExSyntaxException extends EllebexException {
    public RegExSyntaxException (String pattern, PatternSyntaxException ex) {
        // The pattern is the only message parameter, and the syntax error is passed along with it.
        super ("util.regex.EX_SYNTAX", ex, new Object [] {pattern});
    }  
}
