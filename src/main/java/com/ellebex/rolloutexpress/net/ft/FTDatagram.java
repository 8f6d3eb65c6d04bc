/*
 * Wraps a TransportMessage and reads and writes a 10-byte file-transfer header in its body,
 * directly after the transport header. The header holds a version byte, a flags byte, then a
 * 4-byte interaction id and a 4-byte sequence id, both big-endian, and content follows at
 * CONTENT_OFFSET. The sending constructor creates a new message and writes every header field. The
 * wrapping constructor takes a received message as it is, without checking it. Flags are a bit set
 * tested by the isX methods, and the length recorded in the packet counts the header plus the
 * content.
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportMessage;

/**
 *  FTDatagram defines the transport level protocol for the File Transfer
 *  service, built on top of the TransportMessage layer.
 *
 *  The header (version, flags, interaction id and sequence id) is
 *  stored in the message body starting at offset 21, followed by
 *  the content at CONTENT_OFFSET.
 *
 */
class FTDatagram {
    //**********************************************************************
	// VARIABLE DECLARATION
	//**********************************************************************
    private TransportMessage packet;

    
    //Constants for the protocol
    //Version values
    public final static int SEQID_FIRST=1;
    public final static byte VERSION=1;
	
    /**
     * Bytes of the file-transfer header: version 1, flags 1, interaction id 4, sequence id 4.
     */
    public final static int HEADER_SIZE = 10;
    public final static int CONTENT_OFFSET = TransportMessage.HEADER_SIZE + HEADER_SIZE;
    public final static int MAX_OFFSET = 1399;
    public final static int MAX_ERR_STRING_LEN = 200;

    /**
     * Indexed by bit position, so entry i names the flag with value 1 << i; bit 7 has no constant
     * here.
     */
    private final static String[] flagStrings = {"S","G","D","L","A","E","R","0"};
    //Bit fields, low order bit represents SEND, next GET...
    public final static byte FLAG_SEND=1;
    public final static byte FLAG_GET=2;
    public final static byte FLAG_DATA=4;
    public final static byte FLAG_LAST=8;
    public final static byte FLAG_ACK=16;
    public final static byte FLAG_ERR=32;
    public final static byte FLAG_REQ=64;

	//-------------------Constructors---------------------------------------

    FTDatagram(RoxAddress destination, int interId, int seqId, byte flags) {
        packet=TransportMessage.createMessage(destination);
	    setVersion(VERSION);
	    setInteractionId(interId);
	    setSequenceId(seqId);
	    setFlags(flags);
    }
    
    FTDatagram(TransportMessage msg) {
        this.packet=msg;
    }

    //-------------------Accessors---------------------------------------
    
    void setVersion(byte b) {
        packet.body[TransportMessage.HEADER_SIZE]=b;
    }


    void setFlags(byte b) {
        packet.body[TransportMessage.HEADER_SIZE+1]=b;
    }


    void setInteractionId(int interId) {
        int offset=TransportMessage.HEADER_SIZE+2;
        // Most significant byte first, at HEADER_SIZE+2 through +5; the sequence id uses the next
        // four bytes.
        packet.body[offset++] = (byte)((interId >> 24) & 0xFF);
        packet.body[offset++] = (byte)((interId >> 16) & 0xFF);
        packet.body[offset++] = (byte)((interId >> 8) & 0xFF);
        packet.body[offset++] = (byte)(interId & 0xFF);
    }


    void setSequenceId(int seqId) {
        int offset=TransportMessage.HEADER_SIZE+2+4;
        packet.body[offset++] = (byte)((seqId >> 24) & 0xFF);
        packet.body[offset++] = (byte)((seqId >> 16) & 0xFF);
        packet.body[offset++] = (byte)((seqId >> 8) & 0xFF);
        packet.body[offset++] = (byte)(seqId & 0xFF);
    }

    /**
     * Does not set FLAG_ERR, so getErrString returns this text only if the caller also sets that
     * flag.
     */
    void setErrString(String errString) {
      if(errString.length()>MAX_ERR_STRING_LEN) {
        errString=errString.substring(0, MAX_ERR_STRING_LEN);
      }
      // Truncation counts characters, but getBytes uses the platform default charset, so the
      // stored byte count can exceed MAX_ERR_STRING_LEN when characters take more than one byte.
      byte[] bytes=errString.getBytes();
      System.arraycopy(bytes, 0, packet.body, CONTENT_OFFSET, bytes.length);
      setBodyLength(bytes.length);
    }
    
    String getErrString() {
        if(isErr()) {
            return(new String(packet.body, CONTENT_OFFSET,
                              getBodyLength()));
        }
        return(null);
    }

    byte getVersion() {
        return(packet.body[TransportMessage.HEADER_SIZE]);
    }


    byte getFlags() {
        return(packet.body[TransportMessage.HEADER_SIZE + 1]);
    }


    int getInteractionId() {
        int interId;
        int offset=TransportMessage.HEADER_SIZE+2;
        // The masks keep each byte unsigned before shifting; for example, bytes 00 00 01 02 give
        // 256 + 2 = 258.
        interId=((packet.body[offset++] & 0xFF) << 24 |
                 (packet.body[offset++] & 0xFF) << 16 |
                 (packet.body[offset++] & 0xFF) << 8 |
                 (packet.body[offset] & 0xFF));
        return(interId);
    }


    int getSequenceId() {
        int seqId;
        int offset=TransportMessage.HEADER_SIZE+2+4;
        seqId=((packet.body[offset++] & 0xFF) << 24 |
               (packet.body[offset++] & 0xFF) << 16 |
               (packet.body[offset++] & 0xFF) << 8 |
               (packet.body[offset] & 0xFF));
        return(seqId);
    }
    
    int getBodyLength() {
        // The packet length includes the 10 header bytes, so this method and setBodyLength undo
        // each other: a 7-byte error text gives a packet length of 17.
        return(packet.getLength()-HEADER_SIZE);
    }
    
    void setBodyLength(int length) {
      packet.setLength(length + HEADER_SIZE);
    }
    
    byte[] getBody() {
      // Returns the packet's own array, not a copy, so callers write content straight into the
      // message at CONTENT_OFFSET.
      return(packet.body);
    }
    
    boolean isSend() {
      return((getFlags() & FLAG_SEND) > 0);
    }

    boolean isGet() {
      return((getFlags() & FLAG_GET) > 0);
    }

    boolean isData() {
      return((getFlags() & FLAG_DATA) > 0);
    }
  
    boolean isLast() {
      return((getFlags() & FLAG_LAST) > 0);
    }

    boolean isAck() {
      return((getFlags() & FLAG_ACK) > 0);
    }

    boolean isErr() {
      return((getFlags() & FLAG_ERR) > 0);
    }
    
    boolean isReq() {
      return((getFlags() & FLAG_REQ) > 0);
    }

   /*
    * Convenience method to get flag String
    *
    */
    String getFlagString() {
        byte flg=getFlags();
        int mask=1;
        StringBuffer ret=new StringBuffer();
        // Walks all 8 bits from low to high; for example, flags 2|4|8 = 14 give GDL. Bit 7 also
        // works because the sign-extended byte still has bit 7 set.
        for(int i=0; i<8; i++) {
          if((flg & (mask<<i)) > 0) {
            ret.append(flagStrings[i]);
          }
        }
        return(ret.toString());
    }

    TransportMessage getPacket() {
        return(packet);
    }
    
    public String toString() {
        StringBuffer sb=new StringBuffer("FTDatagram:version=");
        sb.append(getVersion()).append(":flags=").append(getFlags()).
        append("|").append(getFlagString());
        sb.append(":interId=").append(getInteractionId());
        sb.append(":sequenceId=").append(getSequenceId());
        sb.append(":packet=").append(packet);
        return(sb.toString());
    }
}
