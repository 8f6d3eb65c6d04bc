package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

// The following class collects user data and sends it over through datagram
// object
class DatagramOutputStream  extends OutputStream {

    /**
     * A datagram is added only when it fills up or at close, so the list is complete only after
     * close.
     */
    private Vector packets = new Vector();  // collection of RRDatagram objects.

    private int interactionId;

    private boolean request;

    private int     curSeqId;

    private RRDatagram curPacket;
    private int     curOffset;

    private RoxAddress destId;

    // flags are bitwise or of request (1), reply (2) and last (4)
    private byte    flags;

    private boolean isClosed;

    private RequestReply requestReply;

    DatagramOutputStream(RequestReply rr,RoxAddress destination, int interactionId, boolean request) {


        requestReply = rr;
        destId = destination;
        this.interactionId = interactionId;
        this.request = request;

        isClosed = false;

        // Only the request or reply bit is set here. The last bit (4) is added in close, to the
        // final datagram only.
        if(request) {
            flags = RRDatagram.FLAG_REQUEST;
        } else {
            flags = RRDatagram.FLAG_REPLY;
        }
        // initialize current packet; body data starts at offset 30
        curSeqId = RRDatagram.SEQID_FIRST;
        // Body offsets 30 to 1399 are used, so each datagram carries up to 1399 - 30 + 1 = 1370
        // bytes.
        curPacket = new RRDatagram(destId,interactionId,curSeqId,flags);
        curOffset = RRDatagram.CONTENT_OFFSET;
    }

    public int getInteractionId() { return (interactionId);}

    public void write(int b) throws IOException {

        if(isClosed) {
            throw (new IOException("Stream already closed"));
        }
        // A new datagram is allocated only when a byte does not fit. Writing exactly 1370 bytes
        // and then closing yields one full last datagram, not an extra empty one.
        if(curOffset  <= RRDatagram.MAX_OFFSET) {
            curPacket.getBody()[curOffset++] = (byte) b;
        } else {
            // Current packet must be full,allocate a new one
            allocateNewPacket();
            curPacket.getBody()[curOffset++] = (byte) b;

        }
    }

    public RoxAddress getDestId() { return(destId);}
    /**
     * Off and len are not checked here. System.arraycopy throws IndexOutOfBoundsException if they
     * fall outside b, and a len of 0 or less writes nothing.
     */
    public void write(byte[] b, int off, int len) throws IOException {

        if(isClosed) {
            throw (new IOException("Stream already closed"));
        }
        if(Logger.isDebugEnabled(this)) {
            Logger.debug("write:b:" + b.length + ":off:" + off + ":len:" + len,
                         this);
        }
        int copyLen;
        // Copy data into the curPacket. If the current packet
        // is full, allocate a new one and continue.
        // Note that len maybe larger than the data that can be stored in  this packet


        while(len > 0) {
            if(curOffset  > RRDatagram.MAX_OFFSET) {
                // Current packet must be full,allocate a new one
                allocateNewPacket();
            }
            // compute size of copy, if length is longer than  destination data
            // we can copy, reduce length to remaining number of bytes
            int spaceLeft = RRDatagram.MAX_OFFSET - curOffset + 1;
            // With curOffset 1300, spaceLeft is 100. A len of 250 copies 100 here and 150 into the
            // next datagram.
            copyLen = (len > spaceLeft)?spaceLeft:len;

            if(Logger.isDebugEnabled(this)) {
                Logger.debug("curOffset:" + curOffset + ":copyLen:" + copyLen + ":length:" + curPacket.getBody().length,
                             this);
            }
            // now copy data
            System.arraycopy(b,off,curPacket.getBody(),curOffset,copyLen);

            // increment off and len by copy len
            len = len - copyLen;
            off = off + copyLen;
            curOffset = curOffset + copyLen;

            if(Logger.isDebugEnabled(this)) {
                Logger.debug("copied:" + copyLen,this);
            }
        }
    }

    /**
     * An empty stream still sends one last datagram with body length 0. The transport and protocol
     * errors are rethrown as IOException because OutputStream.close can only throw IOException,
     * and the stream stays closed.
     */
    public void close() throws IOException {
        if(isClosed) {
            return;
        }
        // Set the length of the current packet, mark it as the last one and
        // append it to our vector of packets.
        curPacket.setBodyLength( curOffset - RRDatagram.CONTENT_OFFSET );
        curPacket.setFlags((byte) (curPacket.getFlags() | RRDatagram.FLAG_LAST_PACKET ) );

        packets.add(curPacket);

        // This is set before outputClosed runs, so getIterator already succeeds during that call.
        isClosed = true;
        try {
            // done writing all data, so hand the packets to RequestReply
            requestReply.outputClosed(this);
        } catch (TransportException e) {
            if(Logger.isErrorEnabled(this)) {
                Logger.error("Error sending data",e,this);
            }
            throw (new IOException("Error sending data:" + e));
        } catch (IllegalProtocolState ips) {
            if(Logger.isErrorEnabled(this)) {
                Logger.error("Error sending data",ips,this);
            }
            throw (new IOException("Error sending data:" + ips));
        }
    }
    private void allocateNewPacket() {

        // set length of the current packet and add it to our
        // already used vector
        curPacket.setBodyLength(curOffset - RRDatagram.CONTENT_OFFSET);
        packets.add(curPacket);

        // Sequence ids rise by one per datagram from 1, which is the order
        // DatagramAccumulator.append requires.
        curPacket = new RRDatagram(destId,interactionId,++curSeqId,flags);
        curOffset = RRDatagram.CONTENT_OFFSET;
    }
    // return an iterator to all the packets
    public Iterator getIterator() throws IllegalProtocolState {
        if(isClosed) {
            // ok to return the iterator
            return ( packets.iterator() );
        } else {
            throw new IllegalProtocolState (NetMessageCode.COM_NO_ITER_STREAM_NOT_CLOSED);
        }
    }

    boolean isDone() {
        return(isClosed);
    }

    public String toString() {

        StringBuffer sb = new StringBuffer(this.getClass().getName());
        sb.append(":Dest:").append(destId);
        sb.append(":Interaction:").append(interactionId);
        sb.append(":request:").append(request);
        sb.append(":flag:").append(flags);

        return( sb.toString());

    }
}
