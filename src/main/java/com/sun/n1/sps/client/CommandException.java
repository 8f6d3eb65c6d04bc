package com.sun.n1.sps.client;

import com.sun.n1.sps.model.util.ClientException;

/**
 * Marks a failure while running a CLI command through the API. It adds no state to
 * ClientException.
 */
public class CommandException extends ClientException {
    /**
     * Create a CommandException object with the specified strings.
     *
     * @param msg the error message.
     * @param cause the cause of the exception.
     *
     */
    public CommandException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Create a CommandException object with the specified cause.
     *
     * @param cause the cause of the exception.
     *
     */
    public CommandException(Throwable cause) {
        super(cause);
    }

   
}
