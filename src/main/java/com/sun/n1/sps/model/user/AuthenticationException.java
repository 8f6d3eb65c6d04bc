package com.sun.n1.sps.model.user;

import com.sun.n1.sps.model.util.ClientException;

/**
 * AuthenticationException is a generic subclass of {@link ClientException} corresponding to
 * errors that occur during a login attempt.
 */
public class AuthenticationException extends ClientException {
    /**
     * Constructor.
     *
     * @param inMessage descriptive failure message
     * @param inCause   cause
     */
    public AuthenticationException(String inMessage, Throwable inCause) {
        // The cause goes only to ClientException's private field, not to Throwable, so getCause()
        // returns null.
        super(inMessage, inCause);
    }
}
