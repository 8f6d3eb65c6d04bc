package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
  * This is thrown by the Command Handler when any other exception
  * occurs that it doesn't know how to handle and communicate back
  * to the client.
  */
public class UnexpectedException extends RPCException {
    /**
     * No default constructor
     */
    private UnexpectedException() { }


    /**
     * Constructor
     * @param msg the message code associated with this type of exception.
     * @param cause the cause of this exception
     */
    UnexpectedException(NetMessageCode msg, Throwable cause) {
        // In ServiceImpl.invoke, the cause is whatever the invoked method threw, other than
        // CommandException or AccessControlException.
        super(msg, cause);
    }

}
