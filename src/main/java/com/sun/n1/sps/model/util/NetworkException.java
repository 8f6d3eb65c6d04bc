package com.sun.n1.sps.model.util;

/**
 * NetworkException is an exception thrown when an RMI Exception is thrown (Generically we don't
 * know what was happening at the other side at the time of exception).
 * <p/>
 * It may contain an embedded exception whose stack trace is available via
 * <code>printStackTrace()</code>, but these exceptions are not available to the client package
 * users.
 */
public class NetworkException extends ClientException {
    /**
     * Constructor.
     *
     * @param inMessage a descriptive message
     * @param inCause   the throwable that caused this exception
     * @see ClientException
     */
    public NetworkException(String inMessage, Throwable inCause) {
        // As in ClientException, the cause appears only in printStackTrace output; getCause()
        // returns null.
        super(inMessage, inCause);
    }

    /**
     * Convenience constructor that includes no message.
     *
     * @param inCause the throwable that caused this exception
     */
    public NetworkException(Throwable inCause) {
        // The message stays null, so getMessage() returns null.
        super(inCause);
    }

    /**
     * Convenience constructor that includes no cause exception.
     *
     * @param inMessage a descriptive message
     * @see ClientException
     */
    public NetworkException(String inMessage) {
        // With no cause, printStackTrace prints only this exception's own trace.
        super(inMessage);
    }

}
