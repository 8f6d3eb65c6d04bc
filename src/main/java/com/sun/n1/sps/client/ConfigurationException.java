package com.sun.n1.sps.client;

import com.sun.n1.sps.model.util.ClientException;

/**
 * Thrown by CommandManagerBuilder when the CLI directory, bootstrap jar, implementation class or
 * version check is unusable, or the test connection fails.
 */
public class ConfigurationException extends ClientException {
    /**
     * Create a ConfigurationException object with the specified strings.
     *
     * @param msg the error message.
     * @param cause the cause of the exception.
     *
     */
    public ConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Create a ConfigurationException object with the specified string.
     *
     * @param msg the error message.
     *
     */
    public ConfigurationException(String msg) {
        super(msg);
    }

   
}
