/*
 * Reports a datagram that breaks the protocol, using the datagram's text as the message argument
 * and adding the packet itself in toString.
 */
package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.net.NetMessageCode;

public
class InvalidDatagram extends ProtocolException {

    private RRDatagram packet;

    public InvalidDatagram(NetMessageCode inMessage, RRDatagram datagram) {

        super(inMessage, new String[] {datagram.toString()});
        packet = datagram;
    }

    public String toString() {

        return(super.toString() + ":errorPacket:" + packet);
    }

}
