package com.ellebex.rolloutexpress.difference;

/**
 * A type of DifferenceException that occurs when there is a more minor problem
 * encountered.
 */
public class DifferenceWarnException extends DifferenceException {

    /**
     * No args constructor
     */
    public DifferenceWarnException() {
        // Every constructor passes its arguments unchanged to DifferenceException. This type adds
        // no state and differs only by class, for catch blocks and instanceof tests.
        super();
    }


    /**
     * Simple message constructor
     */
    public DifferenceWarnException(String message) {
        super(message);
    }


    /**
     * Message and cause constructor
     */
    public DifferenceWarnException(String message, Throwable t) {
        super(message, t);
    }


    /**
     * Bundle message constructor
     */
    public DifferenceWarnException(String message, Object[] arguments) {
        super(message, arguments);
    }


    /**
     * Cause, message and bundle constructor
     */
    public DifferenceWarnException(String message, Throwable t,
                                   Object[] arguments) {
        super(message, t, arguments);
    }

}
