package com.ellebex.rolloutexpress.net.transport;

/**
 * Implementations must handle a null msg, and they report failures by throwing TransportException.
 */
public interface PacketHandler {

    /**
     * After the packet has been handles, it should be RELEASED!!.
     * Packet should not be used after this call
     * @param msg TransportMessage can be null
     * @return true to use the packet.  false otherwise
    */
    public boolean handlePacket(TransportMessage msg, 
                                Connection con) throws TransportException;

    
}
