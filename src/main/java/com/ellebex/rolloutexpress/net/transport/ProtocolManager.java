package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * The protocol manager interface that need to be implemented by
 * any class that wish's to register itself as the 
 * protocol manager.
*/
public abstract class ProtocolManager {
    
    
    /**
     * Set only by registeredProtocol, and null until a TransportManager registers this manager.
     */
    private TransportManager tManager;

    protected ProtocolManager() { }


    /**
     * Every Protocol manager has an Id that identifies
     * their type of communication.
    */
    public abstract byte getProtocolId();

    
    /**
     * Send the message to the TransportManager.  
     * @param msg The TransportMessage message
    */
    protected final void sendMessage(TransportMessage msg) 
                                     throws TransportException {
        // The type is stamped before the registration check, so msg carries this protocol id even
        // when the send throws.
        msg.setType(getProtocolId());
        if(tManager != null)
            tManager.sendMessage(msg);
        else
            throw new TransportException(NetMessageCode.TRNS_PROTOCOL_MGR_UNREGISTERED);
    };
    
    
    /**
     * Once the manager has been registered, this is 
     * the delivery address that TransportManager will 
     * use to deliver messages
    */
    protected abstract void receiveMessage(TransportMessage msg) 
                 throws MessageNotExpected;
    
    
    /**
     * This is the method that the transport manager will use 
     * to deliver message that cannot be delivered at all.
     *
     * @param msg The message which has errord 
     * @param eDetails Information about what has errord 
     * when delivering this message
    */
    protected abstract void errorDeliveringMessage(TransportMessage msg, 
                                                   ErrorDetails eDetails);
    
    
    /**
     * Called by the TransportManager when the protocol manager 
     * is registered with it.  This allows the protocol manager 
     * to get hold of TransportManager to which it is registered
     *
     * @param tMgr The TransportManager object to which ProtocolManager
     * is being registered
    */
    final void registeredProtocol(TransportManager tMgr) {
        // Package-private and final: only transport code can register a manager, and subclasses
        // cannot override this.
        this.tManager = tMgr;
    }
    
    
    /**
     * Method used by the extending class to get hold of TransportManager
     * Please note that the extending class cannot reuse this method to 
     * get hold of the reference of the TransportManager object before 
     * the ProtocolManager has been registered with any TransportManager
     * class.  Hence before the registeration, the protocol manager code
     * needs to save its own reference to the transport manager
     */
    protected final TransportManager getTransport() throws TransportException
    {
    	// Throws rather than returning null, so callers before registration fail with
    	// TRNS_PROTOCOL_MGR_UNREGISTERED.
    	if (this.tManager==null) {
    		throw new TransportException(NetMessageCode.TRNS_PROTOCOL_MGR_UNREGISTERED);
    	} else {
    		return this.tManager;
    	}
    }
}
