/*
 * Exception for transport configuration errors; each constructor hands EllebexException only the
 * code string of the given NetMessageCode, optionally with message arguments or a nested cause.
 */
package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.NetMessageCode;

public class TransportConfigException extends EllebexException {
    public TransportConfigException(NetMessageCode msg) {
        super(msg.getCode());
    }

    public TransportConfigException(NetMessageCode msg, Object[] args) {
        super(msg.getCode(),args);
    }

    /**
     * Passes the underlying failure along with the code.
     */
    public TransportConfigException(NetMessageCode msg, Throwable e) {
        super(msg.getCode(),e);
    }
}
