/*
 * Unchecked IllegalArgumentException subtype carrying only a message, catchable on its own.
 */
package com.ellebex.util.memix;

public class MemixAccessControlException extends IllegalArgumentException {

    public MemixAccessControlException(final String message) {
        super(message);
    }
    
}
