/*
 * Unchecked IllegalArgumentException subtype carrying only a message, catchable on its own.
 */
package com.ellebex.util.memix;

public class MemixIllegalStateException extends IllegalArgumentException {

    public MemixIllegalStateException(final String message) {
        super(message);
    }
    
}
