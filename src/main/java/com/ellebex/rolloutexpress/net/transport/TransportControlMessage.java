package com.ellebex.rolloutexpress.net.transport;

/**
 * Control message (ping request, ping reply or error) carried inside a
 * transport message body.
 */
final class TransportControlMessage implements FailureCodes {

    // we use 4 bytes at the beginning for tagging
    public static final int HEADER_SIZE   = 4;


    // this is the type, it tells if this is a ping request or a reply
    public static final byte TYPE_PING_REQUEST = 0x01;
    public static final byte TYPE_PING_REPLY   = 0x02;
    public static final byte TYPE_ERROR        = 0x04;

 
    // where within the entire body the contents begin.
    public static final int CONTENT_OFFSET = 25;

    // we want to encapsulate a total message in here.  We'll just shove the entire
    // thing in here and then pull it out later
    public static final int ENCAPSULATED_MSG_SIZE = 32;

    // the offset into the body of the extra bytes
    public static final int EXTRA_BYTES_OFFSET = 57;
    public static final int MAX_EXTRA_BYTES = 1000;
    
    

    
    // use this as our backing store
    private TransportMessage packet;

    TransportControlMessage(TransportMessage msg) {
        this.packet = msg;
    }
    
    TransportControlMessage(RoxAddress destinationId) {
        packet = TransportMessage.createMessage(destinationId);
    }

    

    // type, code and interaction id sit in the body just before the contents
    void setType(byte type) {
        // Body layout: type at 21, code at 22, interaction id at 23-24, encapsulated message at
        // 25-56, and extra bytes from 57 (25 + 32).
        packet.body[TransportMessage.HEADER_SIZE] = type;
    }
    
    public byte getType() {
        return packet.body[TransportMessage.HEADER_SIZE];
    }

    void setCode(byte code) {
        packet.body[TransportMessage.HEADER_SIZE+1] = code;
    }    
    public byte getCode() {
        return packet.body[TransportMessage.HEADER_SIZE+1];
    }
    
    void setInteractionId(short interId) {
        int offset = 23;
        // Big-endian: 0x1234 stores 0x12 at 23 and 0x34 at 24, and getInteractionId reads the two
        // bytes back in the same order.
        packet.body[offset++] = (byte)(0xFF & (interId >> 8));
        packet.body[offset] = (byte)(0xFF & interId);
    }
    public short getInteractionId() {
        int offset = 23;
        return (short)(
            ((packet.body[offset++] & 0xFF) << 8) |
            (packet.body[offset] & 0xFF)
        );
    }
    
    // shove in the message into here
    void setEncapsulatedMessage(TransportMessage msg) {

        // just copy in the encapsulated msg
        System.arraycopy(msg.body, 0, packet.body, CONTENT_OFFSET, ENCAPSULATED_MSG_SIZE);
    }
    
    public TransportMessage getEncapsulatedMessage() {
        // Body length counts the 32 encapsulated bytes plus the extra bytes, so null comes back
        // only when the encapsulated bytes are not all present.
        if(getBodyLength() < ENCAPSULATED_MSG_SIZE)
            return null;
        else {
            return TransportMessage.createEncapsulatedMessage(packet.body, CONTENT_OFFSET, 
                ENCAPSULATED_MSG_SIZE);
        }
    }
    


    
    

    //////////////////////////////////////////////////////////////////////////////////////
    /// extra bytes are sent over the wire after the encapsulated message.
    ///
    void setExtraBytes(String text) {
        // This and getExtraBytesAsString both use the platform default charset, so text
        // round-trips only where both sides share it.
        byte[] bytes = text.getBytes();
        setExtraBytes(bytes);
    }

    void setExtraBytes(byte[] bytes) {
        // Longer input is cut to the first 1000 bytes without error. A null array throws
        // NullPointerException.
        int length = bytes.length < MAX_EXTRA_BYTES ? bytes.length : MAX_EXTRA_BYTES;

        System.arraycopy(bytes, 0, packet.body, EXTRA_BYTES_OFFSET, length);
        // Extra bytes follow the encapsulated slot, so 10 extra bytes give body length 42 and
        // packet length 46.
        this.setBodyLength(ENCAPSULATED_MSG_SIZE + length);
    }

    public String getExtraBytesAsString() {
        int length = this.getBodyLength();
        if(length > ENCAPSULATED_MSG_SIZE) {
            return new String(this.getBody(), EXTRA_BYTES_OFFSET, 
                length - ENCAPSULATED_MSG_SIZE);
        }
        else
            return null;
    }
    
    byte[] getExtraBytes() {
        int len = this.getBodyLength();
        if(len > ENCAPSULATED_MSG_SIZE) {
            byte[] b = new byte[len-ENCAPSULATED_MSG_SIZE];
            System.arraycopy(this.getBody(), EXTRA_BYTES_OFFSET, b, 0, b.length);
            return b;
        }
        else
            return null;
    }


    public boolean isPingRequest() {
        // Types are tested as bits, so a type with several bits set answers true to more than one
        // of these.
        return (getType() & TYPE_PING_REQUEST) > 0;
    }

    public boolean isPingReply() {
        return (getType() & TYPE_PING_REPLY) > 0;
    }

    public boolean isError() {
        return (getType() & TYPE_ERROR) > 0;
    }

    
    
    // this is called from the outside, deals with the user portion of the message and
    // doesn't take into account the 4 bytes needed for the tag.
    void setBodyLength(int length) {
        // The packet length includes the 4-byte tag, and getBodyLength subtracts it again.
        packet.setLength(HEADER_SIZE + length);
    }

    int getBodyLength() {
        return packet.getLength() - HEADER_SIZE;
    }

    byte[] getBody() {
        return packet.body;
    }

    TransportMessage getPacket() {
        return packet;
    }

    
    
    
    
    public static String getCodeString(int code) {
        // A byte code widens with its sign, so codes above 0x7F arrive negative and yield null, as
        // do codes past the table.
        if(code >= 0 && code < FAULT_CODE_STRINGS.length)
            return FAULT_CODE_STRINGS[code];
        else
            return null;
    }

    

    
    /**
     * Describes the packet, type, code, interaction id, encapsulated
     * message and extra bytes.
     */
    public String toString() {

        StringBuffer sb = new StringBuffer(this.getClass().getName());
        sb.append("Packet:").append(packet).append(":");
        sb.append("Control:");
        sb.append("Type[").append(this.getType()).append("]:");
        // Checked in the order request, reply, error. The first set bit decides the label.
        sb.append(this.isPingRequest() ? "PingReq:" : 
            (this.isPingReply() ? "PingRep:" : (this.isError() ? "Error:" : "Invalid:")));
        

        sb.append("Code:").append(getCodeString(getCode()));
        sb.append(":IntId:").append(this.getInteractionId());
        sb.append(":Encap:").append(this.getEncapsulatedMessage());

        sb.append(":Extra:").append(this.getExtraBytesAsString());
        
        
        return sb.toString();
    }

    

}
