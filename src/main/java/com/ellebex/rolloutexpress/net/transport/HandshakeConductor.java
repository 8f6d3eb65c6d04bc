package com.ellebex.rolloutexpress.net.transport;

/*
 * Interface to a handshake. A preliminary handshake should
 * be performed before each connection. 
 */
interface HandshakeConductor {

    /**
     * Interface fields are implicitly public, static and final, so every implementer shares this
     * one array.
     */
    final byte[] PRELIM_HANDSHAKE = { (byte)0xc0, (byte)0xde, (byte)0xca, (byte)0xfe };
    
    /*
     * Send at least one handshake message, and recieve at least one response
     */
    public byte[] handshake(byte[] data, int iteration) throws TransportException;

    /*
     * return true if the exchnage was complete.
     * false if this is to be called again.
     */
    public boolean isHandshakeComplete();    
}
