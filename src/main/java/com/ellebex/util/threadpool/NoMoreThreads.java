package com.ellebex.util.threadpool;

import com.ellebex.rolloutexpress.EllebexException;

/**
 * Signals that there's no more threads available in the threadpool.
 */
public class NoMoreThreads extends EllebexException {
    /**
     * Package-private, so only classes in this package can raise it.
     */
    NoMoreThreads(String message) {
	super(message);
    }
}
