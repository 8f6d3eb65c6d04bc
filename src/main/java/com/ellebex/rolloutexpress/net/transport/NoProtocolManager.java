package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * The exception thrown when no protocol manager is registered
*/
public class NoProtocolManager extends TransportException {

    /**
     * Package-private constructors: only transport package code throws this.
     */
    NoProtocolManager(NetMessageCode message) {
        super(message);
    }

    NoProtocolManager(NetMessageCode message, Object[] args) {
        super(message, args);
    }
}
