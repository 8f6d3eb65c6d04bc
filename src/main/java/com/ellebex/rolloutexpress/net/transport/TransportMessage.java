package com.ellebex.rolloutexpress.net.transport;

/**
 * Class defines the high level structure of all messages
 * used by Transport Manager and Protocol Managers to
 * send information across.
 *
 * The packet structure is:
 * <pre>
 * 0            1            2            3            4 
 * 0  1  2  3  4  5  6  7  8  9  0  1  2  3  4  5  6  7
 * +--------+--------+--------+--------+--------+--------+
 * |Version | Length (32 bits)                         
 * +--------+--------+--------+--------+--------+--------+
 * | TTL    | Source Id (56 bits)                          
 * +--------+--------+--------+--------+--------+--------+
 * + Source Id Cont.| Dest Id (56 bits)                    
 * +--------+--------+--------+--------+--------+--------+
 * + Dest Id Cont.  | Type   | Content...                  
 * +--------+--------+--------+--------+--------+--------+
 * </pre>
 *
 * The first 21 bytes define the above structure.
 * The following 1379 bytes are the actual content.
 *
 */
public final class TransportMessage {
	// Version of the current transport
	public static final byte VERSION = 1;

	// Maximum size expected of the data packet.
	public static final int PACKET_SIZE = 1400;

	// Actual header size of each packet.
	public static final int HEADER_SIZE = 21;

	// Size available in the body of the datagram
	// per packet.
	public static final int BODY_SIZE = PACKET_SIZE - HEADER_SIZE;

	// Initial TTL size given on the packet.
	public static final byte DEFAULT_TTL = 10;

	// Offset from which the content can safely be written to.
    // The first 21 bytes are required for the header.
	public static final int CONTENT_OFFSET = 21;

	// Byte array which holds the necessary information.
	public final byte[] body;

	// Manner in which the packet was received.
	private TransportInfo transportInfo = null;

	/**
	 * Creates the transport message with the required
	 * maximum datagram space.
	 */
	private TransportMessage() {
		// Every message occupies a full PACKET_SIZE buffer, whatever its length field says.
		body = new byte [PACKET_SIZE];
	}

	/**
	 * Create and initialize a transport message given the destination
	 * address.
	 *
	 * @param destination address for the msg.
	 * @return the created transport message.
	 */
	public static TransportMessage createMessage(RoxAddress destination) {
		TransportMessage msg = new TransportMessage ();
		msg.setVersion(VERSION);
		msg.setTTL (DEFAULT_TTL);
		// The source id is left zeroed. sendMessage sets it just before sending.
		msg.setDestinationId(destination);
		return msg;
	}
	
	/**
	 * Create a message with no header information set
	 * from the given encapsulated message.
	 */
	static TransportMessage createEncapsulatedMessage(byte[] bytes,
														int off,
														int len) {
		TransportMessage msg = new TransportMessage ();
		// The header is copied as-is from bytes. If len exceeds PACKET_SIZE, arraycopy throws.
		System.arraycopy(bytes, off, msg.body, 0 , len);
		return msg;
	}
    
	/**
	 * Create a message with no header information set as is.
	 */
	static TransportMessage createMessage() {
		// The version byte stays 0 until set, so handleMessage would reject the message as an
		// unsupported version.
		return new TransportMessage();
	}

	/**
	 * Gets the version from the message body.
	 */
	public byte getVersion() {
		return body[0];
	}

	/**
	 * Gets the length from the message body.
	 */
	public int getLength() {
		// The length is read big-endian from bytes 1 to 4. For example, 00 00 05 64 gives 1380.
		return ((body [1] & 0xff) << 24) | ((body [2] & 0xff) << 16) |
			((body [3] & 0xff) << 8) | (body [4] & 0xff);
	}

	/**
	 * Gets the TTL from the message body.
	 */
	public byte getTTL() {
		return body[5];
	}

	/**
	 * Gets the source id from message body.
	 */
	public RoxAddress getSourceId() {
	    // Each call copies the 7 address bytes at offsets 6 to 12 into a new array.
	    byte[] b = new byte[7];
		System.arraycopy(body, 6, b, 0, 7);
		return new RoxAddress(b);
	}

	/**
	 * Gets the destination id.
	 */
	public RoxAddress getDestinationId() {
	    byte[] b = new byte[7];
		// The destination occupies offsets 13 to 19, directly after the source.
		System.arraycopy(body, 13, b, 0, 7);
		return new RoxAddress(b);
	}

	/**
	 * Get the type code for this message.
	 */
	public byte getType() {
		return body[20];
	}

	/** 
	 * Set the version for the message.
	 */
	void setVersion(byte version) {
		body[0] = version;
	}

	/**
	 * Set the correct length depending on actual
	 * amount of data.
	 */
	public void setLength(int length) {
		// The length is written big-endian. For example, 1380 is written as 00 00 05 64.
		body[1] = (byte) (0xff & (length >> 24));
		body[2] = (byte) (0xff & (length >> 16));
		body[3] = (byte) (0xff & (length >> 8));
		body[4] = (byte) (0xff & length);
	}

	/**
	 * Set the time to live (TTL) for this message.
	 * These are the number of hops that the packet
	 * can make before it is no longer valid.
	 */
	void setTTL(byte ttl) {
		body[5] = ttl;
	}

	/**
	 * Sets the source id.
	 */
	void setSourceId(RoxAddress source) {
        // source.getBytes() must hold at least 7 bytes, or arraycopy throws.
        System.arraycopy(source.getBytes(), 0, body, 6, 7);
    }

	/**
	 * Sets the destination id.
	 */
	void setDestinationId(RoxAddress dest) {
        System.arraycopy(dest.getBytes(), 0, body, 13, 7);
    }

	/**
	 * Sets the type for this message.
	 */
	void setType (byte type) {
		// The type byte selects the protocol manager slot on delivery and must be in the range 0
		// to 126.
		body [20] = type;
	}
	
	/**
	 * Sets information regarding the transport on which this message
	 * was received
	 */
	void setTransportInfo (TransportInfo info) {
		transportInfo = info;
	}
	
	/**
	 * Returns information about the transport on which this body
	 * was received
	 */
	public TransportInfo getTransportInfo () {
		return transportInfo;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("TransportMessage");
		sb.append(":version="); sb.append(getVersion());
		sb.append(":length="); sb.append(getLength());
		sb.append(":TTL="); sb.append(getTTL());
		sb.append(":SourceId="); sb.append(getSourceId());
		sb.append(":DestinationId="); sb.append(getDestinationId());
		sb.append(":Type="); sb.append(getType());
		return sb.toString();
	}
}
