package com.ellebex.rolloutexpress.ui;

/**
 * Exception thrown when a converter cannot be found.
 */
public class ConverterNotFoundException extends Exception {

    /**
     * Constructs a ConverterNotFoundException with msg.
     */
    public ConverterNotFoundException(String msg) {
        // msg becomes the detail message returned by getMessage().
        super(msg);
    }
}
