/*
 * Relays packets between two fixed endpoints by rewriting their addresses. A packet from msAddress
 * is readdressed to clAddress with pcAddress as its source and sent over the connection to
 * clAddress. A packet from clAddress is readdressed back to msAddress.
 */
package com.ellebex.rolloutexpress.net.transport;

class SshProxyPacketHandler implements PacketHandler {

    public SshProxyPacketHandler (
        RoxAddress inMSAddress,
        RoxAddress inPCAddress,
        RoxAddress inCLAddress,
        ConnectionManager cMgr) {
        msAddress   = inMSAddress;
        pcAddress   = inPCAddress;
        clAddress   = inCLAddress;
        this.cMgr   =   cMgr;
    }

    public boolean handlePacket( TransportMessage msg, Connection conn ) throws TransportException{
        if ( msg.getSourceId().equals (msAddress) ) {
            msg.setDestinationId (clAddress);
            msg.setSourceId (pcAddress);

            Connection c = cMgr.getConnectionTo(clAddress);
            c.send(msg);
            return true;
        } else if (msg.getSourceId().equals (clAddress)) {
            msg.setDestinationId (msAddress);

            Connection c = cMgr.getConnectionTo(msAddress);
            // The source comes from the connection to msAddress, not from pcAddress, so the packet
            // carries that connection's local id.
            msg.setSourceId (c.getLocalId());
            c.send(msg);
            return true;
        }
        else{
            // Packets from any other source are left unchanged and reported as not handled.
            return false;
        }
    }

    private RoxAddress  msAddress;
    private RoxAddress pcAddress;
    private RoxAddress clAddress;

    private ConnectionManager cMgr;
}
