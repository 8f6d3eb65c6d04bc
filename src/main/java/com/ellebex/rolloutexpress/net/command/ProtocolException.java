/*
 * Base of this package's protocol errors. Each constructor hands the NetMessageCode's code to
 * EllebexException, optionally with message arguments, a nested cause, or both.
 */
package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.NetMessageCode;

public
class ProtocolException extends EllebexException {

    public ProtocolException(NetMessageCode inMessage) {
        super(inMessage.getCode());
    }

    public ProtocolException(NetMessageCode inMessage, Object[] args) {
        super(inMessage.getCode(), args);
    }

    public ProtocolException(NetMessageCode inMessage, Throwable nested) {
        super(inMessage.getCode(), nested);
    }

    public ProtocolException(NetMessageCode inMessage, Throwable nested, Object[] args) {
        super(inMessage.getCode(), nested, args);
    }

}
