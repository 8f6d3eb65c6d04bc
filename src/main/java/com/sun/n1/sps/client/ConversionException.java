/*
 * ClientException subtype whose two constructors pass a message and cause, or a cause alone,
 * straight to the superclass.
 */
package com.sun.n1.sps.client;

import com.sun.n1.sps.model.util.ClientException;

public class ConversionException extends ClientException {
    public ConversionException(String inMessage, Throwable inCause) {
        super(inMessage, inCause);
    }

    public ConversionException(Throwable inCause) {
        super(inCause);
    }
}
