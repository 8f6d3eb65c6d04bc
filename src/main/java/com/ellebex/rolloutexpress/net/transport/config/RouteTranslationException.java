package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * Exception indicating a problem during route translation.
 */
public class RouteTranslationException extends EllebexException {
    /**
     * Instantiates an <code>RouteTranslationException</code> without
     * any detailed message.
     *
     * @param msg generic name of exception.
     */
    RouteTranslationException(NetMessageCode msg) {
        // Only the code string of msg is passed on. The package-private constructors limit raising
        // this to classes in this package.
        super(msg.getCode());
    }

    /**
     * Instantiates a <code>RouteTranslationException</code> with
     * the given detail message.
     *
     * @param msg the name of the exception.
     * @param nested the exception that caused this one.
     */
	RouteTranslationException(NetMessageCode msg, Throwable nested ) {
		// The nested cause is kept with the code string.
		super(msg.getCode(),nested);
	}
	
    /**
     * Instantiates an <code>RouteTranslationException</code> with
     * the given detail message.
     *
     * @param msg the name of the exception.
     * @param args the replaceables for the message.
     */	
	RouteTranslationException(NetMessageCode msg, Object[] args) {
		// args fill the replaceable parts of the coded message.
		super(msg.getCode(),args);
	}
}
