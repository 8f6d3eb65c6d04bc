/*
 * Unchecked IllegalArgumentException subtype carrying only a message, catchable on its own.
 */
package com.ellebex.util.memix;

public class MemixIllegalArgumentException extends IllegalArgumentException {
    
    public MemixIllegalArgumentException(final String message) {
        super(message);
    }
    
}
