package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
  * This is thrown when validation of parameter objects
  * fails either on the client or the server side.
  */
public class ValidationFailed extends RPCException {
    /**
     * Private, so every instance carries a message code.
     */
    private ValidationFailed() { }

    ValidationFailed(NetMessageCode msg) {
        super(msg);
    }

    ValidationFailed(NetMessageCode msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Creates a ValidationFailed with message arguments.
     * @param msg NetMessageCode
     * @param msgArgs java.lang.Object[]
     */
    public ValidationFailed(NetMessageCode msg, Object[] msgArgs) {
        // The only public constructor. Code outside the package can create this exception only
        // with message arguments.
        super(msg, msgArgs);
    }

    /**
     * Creates a ValidationFailed with a cause and message arguments.
     * @param msg NetMessageCode
     * @param cause Throwable
     * @param msgArgs java.lang.Object[]
     */
    ValidationFailed(NetMessageCode msg, Throwable cause, Object[] msgArgs) {
        super(msg, cause, msgArgs);
    }
}
