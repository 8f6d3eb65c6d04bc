package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * An agent will throw this if they did not expect the 
 * received message
*/

public class MessageNotExpected extends TransportException {
    
    /**
     * ProtocolManager.receiveMessage declares this exception, so subclasses reject an unexpected
     * message by throwing it.
     */
    public MessageNotExpected(NetMessageCode inMsg) {
        super(inMsg);
    }
    
    public MessageNotExpected(NetMessageCode inMsg, Throwable nested) {
        super(inMsg, nested);
    }
    
    public MessageNotExpected(NetMessageCode inMsg, Object[] args) {
        super(inMsg, args);
    }
    
    public MessageNotExpected(NetMessageCode inMsg, Throwable nested, 
            Object[] args) {
        super(inMsg, nested, args);
    }
}
