package com.sun.n1.sps.client;

import com.sun.n1.sps.model.util.ClientException;

/**
 * This exception is an indication that the arguments passed to a method call are wrong. This
 * exception will typically be accompanied with a message describing what the problem is.
 */
public class IllegalArgumentsException extends ClientException {
    /**
     * Wraps the cause without a message of its own.
     */
    public IllegalArgumentsException(Throwable inCause) {
        super(inCause);
    }

    /**
     * Message-only form; passes a null cause to ClientException.
     */
    public IllegalArgumentsException(String inMsg) {
        super(inMsg, null);
    }

    public IllegalArgumentsException(String inMsg, Throwable inCause) {
        super(inMsg, inCause);
    }
}
