package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportMessage;

/*
 * The format of the RR datagram is as follows
 * 
 * Flags  1 Byte  Versions(1 nib) | Control bits(1 nibble) {0 - Request Packet, 1- Reply Packet, 2 - Last Packet, 3 - Status Packet}
 * InteractionId  4 Bytes - Request Id
 * Sequence Id 4 Bytes - Sequence of packet                  
 * 
 * 
 */

class RRDatagram {

    /**
     * All header fields live in the wrapped message's body, starting at
     * TransportMessage.HEADER_SIZE. Byte 0 holds version and flags, bytes 1-4 the interaction id
     * and bytes 5-8 the sequence id, making the 9-byte HEADER_SIZE.
     */
    private TransportMessage packet;
    
    /**
     * The first packet of a request must carry this sequence id. RequestReply rejects a packet for
     * an unknown request with any other value.
     */
    public static  final int SEQID_FIRST         = 1; 

    /**
     * Only the low four bits fit in the header nibble, so the version must stay within 0..15.
     */
    public static  final byte VERSION             = (byte) 1;

    /* Indicates the size of the header for the datagram */
    
    public static  final int HEADER_SIZE         = 9;


    /* The offset where in the byte block message contents should start. This is after the TransportMessage header data */
    
    public static  final int CONTENT_OFFSET      = TransportMessage.HEADER_SIZE + HEADER_SIZE;

    /* The offset where the message data should end - Used to locate segments of a datagram, so that they can be assembled together */
    
    public static  final int MAX_OFFSET          = 1399;
    
    /* Indicates that this is a request packet */
    
    public static  final byte FLAG_REQUEST       =  0x1;

    /* Indicates that this is a reply to a previous request */
    
    public static  final byte FLAG_REPLY         =  0x2;

    /* Indicates that this is the last packet in a set of datagrams forming a request message */
    
    public static  final byte FLAG_LAST_PACKET   =  0x4;

    /* Indicates that this datagram is a status packet */
    
    public static  final byte FLAG_STATUS        =  0x8;


    /* Used by outbound requests */
    
     RRDatagram( RoxAddress destination,int interactionId,int seqId,byte flags )
    {
        packet = TransportMessage.createMessage( destination );
        setVersion( VERSION );
        setInteractionId( interactionId );
        setSequenceId( seqId );
        setFlags( flags );
    }

    /* Used by inbound requests/replies*/
    
    RRDatagram( TransportMessage msg )
    {
        // The header is not checked here; each getter decodes the current bytes.
        packet = msg;
    }

    /* Used by reply sender */
    
    RRDatagram( RoxAddress destination )
    {
        // Only the version is written; the interaction id, sequence id and flags are left to the
        // caller.
        this.packet = TransportMessage.createMessage( destination );
        setVersion( VERSION );
    }


    void setVersion( byte b )
    {
        // Bits are OR-ed in and never cleared, so calling this twice merges both values. Version 1
        // becomes 0x10.
        packet.body[TransportMessage.HEADER_SIZE] |= 0xf0 & ( b << 4 );
    }

    void setFlags( byte b )
    {
        // With version 1 and flags REPLY|STATUS (0x2|0x8), the byte becomes 0x1A.
        packet.body[TransportMessage.HEADER_SIZE] |= ( 0xf & b );
    }

    void setInteractionId( int interId )
    {
        int offset = TransportMessage.HEADER_SIZE + 1; //1 for version + control
        // Big-endian: 0x01020304 is written as 01 02 03 04.
        packet.body[offset++] = (byte) ( 0xFF & ( interId >> 24 ) );
        packet.body[offset++] = (byte) ( 0xFF & ( interId >> 16 ) );
        packet.body[offset++] = (byte) ( 0xFF & ( interId >> 8 ) );
        packet.body[offset]   = (byte) ( 0xFF & interId );
    }

    void setSequenceId( int seqId )
    {
        int offset = TransportMessage.HEADER_SIZE + 1 + 4;
        packet.body[offset++] = (byte) ( 0xFF & ( seqId >> 24 ) );
        packet.body[offset++] = (byte) ( 0xFF & ( seqId >> 16 ) );
        packet.body[offset++] = (byte) ( 0xFF & ( seqId>> 8 ) );
        packet.body[offset]   = (byte) ( 0xFF & seqId );
    }

    byte getVersion()
    {
        return (byte) ( ( packet.body[TransportMessage.HEADER_SIZE] & 0xF0 ) >> 4 );
    }

    byte getFlags()
    {
        return (byte) ( packet.body[TransportMessage.HEADER_SIZE] & 0xF );
    }

    int getInteractionId()
    {
        int offset = TransportMessage.HEADER_SIZE + 1;
        // Each & 0xFF stops sign extension; without it, a byte of 0x80 would make the id negative.
        // Java evaluates operands left to right, so the offset++ order is defined.
        return ( ( packet.body[offset++] & 0xFF ) << 24 ) | ( ( packet.body[offset++] & 0xFF ) << 16 ) | ( ( packet.body[offset++] & 0xFF ) << 8 ) | ( packet.body[offset] & 0xFF );
    }

    int getSequenceId()
    {
    	int offset = TransportMessage.HEADER_SIZE + 1 + 4;
        return ( ( packet.body[offset++] & 0xFF ) << 24 ) | ( ( packet.body[offset++] & 0xFF ) << 16 ) | ( ( packet.body[offset++] & 0xFF ) << 8 ) | ( packet.body[offset] & 0xFF );
    }

    int getBodyLength()
    {
        // The TransportMessage length includes these 9 header bytes, so a packet length of 109
        // gives a body of 100.
        return packet.getLength() - HEADER_SIZE;
    }

    void setBodyLength( int length )
    {
        packet.setLength( length + HEADER_SIZE );
    }

    byte[] getBody()
    {
        // This is the packet's own buffer, transport header included; content begins at
        // CONTENT_OFFSET.
        return packet.body;
    }

    boolean isRequest()
    {
        // A datagram may carry several flags; status packets carry REPLY as well.
        return ( ( getFlags() & FLAG_REQUEST ) > 0 );
    }

    boolean isReply()
    {
        return ( ( getFlags() & FLAG_REPLY ) > 0 );
    }

    boolean isLast()
    {
        return ( ( getFlags() & FLAG_LAST_PACKET ) > 0 );
    }

    boolean isStatus()
    {
        return ( ( getFlags() & FLAG_STATUS ) > 0 );
    }

    TransportMessage getPacket()
    {
        return packet;
    }

    
    public String toString()
    {
    	StringBuffer sb = new StringBuffer( "RRDatagram:" );
    	sb.append( "version=" ).append( getVersion() ).append( ":" );
    	sb.append( "flags(" ).append( getFlags() ).append( ")=" ).append( getFlagString() ).append( ":" );
    	sb.append( "interactionId=" ).append( getInteractionId() ).append( ":" );
    	sb.append( "sequenceId=" ).append( getSequenceId() ).append( ":" );
    	sb.append( "packet=" ).append( packet );

    	return sb.toString();
    }
    
    String getFlagString()
    {
    	StringBuffer sb = new StringBuffer();

    	sb.append( isRequest() ? "request|" : "" );
    	sb.append( isReply()   ? "reply|"   : "" );
    	sb.append( isLast()    ? "last|"    : "" );
    	sb.append( isStatus()  ? "status"  : "" );

    	return sb.toString();
    }
    
}
