package com.ellebex.rolloutexpress.difference;

/**
 * Thrown by <code>Ora</code> when its input is not a well formed ORA file.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
