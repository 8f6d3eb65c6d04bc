/*
 * Gathers the datagrams of one request or reply and checks each one for kind, interaction id and
 * sequence. Once the last datagram has arrived, their bodies can be read as one InputStream. A
 * thread in waitForResponse holds this object's monitor while it waits, and notifyWaiters or
 * notifyError wakes it. These methods share the receivedLast and statusUpdated flags. Status
 * packets only lengthen the wait. Reading is allowed only after receivedLast is set, either by a
 * last packet or by a delivery error.
 */
package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.ErrorDetails;
import com.ellebex.rolloutexpress.net.transport.MessageNotExpected;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// holds all incoming datagrams for a particular request or reply
class DatagramAccumulator {

    /**
     * Holds the RRDatagram objects in sequence order; a packet is added only if it is not a status
     * packet and has passed every check in append.
     */
    private Vector   packets;

    private int  interactionId;

    private RequestReply requestReply;

    private boolean  request;
    private boolean  receivedLast = false; // received last segment for this request
    /**
     * Set by a status packet and cleared before each wait, so waitForResponse can tell whether the
     * peer reported progress within the last timeout.
     */
    private boolean  statusUpdated = false;
    /**
     * The sequence id the next data packet must carry; it starts at SEQID_FIRST and goes up by one
     * for each stored packet.
     */
    private int      curSeqId;

    private RoxAddress sourceId;
    private RoxAddress destId;

    private InputStream inputStream = null;

    private boolean   closed      = false;

    private DatagramDeliveryException deliveryException = null;

    /**
     * Builds an empty accumulator from a known direction and interaction id; sourceId and destId
     * stay null.
     */
    DatagramAccumulator(RequestReply rr,boolean isRequest, int interactionId) {

        packets = new Vector();
        requestReply = rr;

        request       = isRequest;
        this.interactionId  = interactionId;

        curSeqId = RRDatagram.SEQID_FIRST;
    }

    /**
     * Copies the addresses, interaction id and direction from the packet but does not store the
     * packet, so its body is kept only if it is also passed to append. A packet flagged neither
     * request nor reply is refused.
     */
    DatagramAccumulator(RequestReply rr, RRDatagram  packet) throws InvalidDatagram {

        packets = new Vector();
        requestReply = rr;

        sourceId = packet.getPacket().getSourceId();
        destId = packet.getPacket().getDestinationId();
        interactionId = packet.getInteractionId();
        
        if(packet.isRequest()) {
            request = true;
        } else if(packet.isReply()) {
            request = false;
        } else {
            throw new InvalidDatagram(NetMessageCode.COM_PACKET_NEITHER_REQ_NOT_REPLY,packet);
        }

        curSeqId  = RRDatagram.SEQID_FIRST;
    }

    // appends a new packet for this request or reply and stores it away
    void append(RRDatagram packet) throws MessageNotExpected {
        // validate the request/reply part of the packet
        if((request && !packet.isRequest()) || ( !request && !packet.isReply())) {
            if(Logger.isErrorEnabled(this)) {
                Logger.error("Request - reply mismatch:request:" + request + ":packet:" + packet,
                             this);
            }
            throw new MessageNotExpected(NetMessageCode.COM_REQ_REPLY_MISMATCH,
                                             new String[] {String.valueOf(request),packet.toString()});
        }
        // check for same interaction id
        if(interactionId != packet.getInteractionId()) {
            if(Logger.isErrorEnabled(this)) {
                Logger.error("Interaction Id mismatch:current:" + interactionId + ":packet:" + packet.getInteractionId() + ":packet" + packet,
                             this);
            }
            throw new MessageNotExpected(NetMessageCode.COM_PACKET_INTERACTION_MISMATCH,
                                             new String[] {String.valueOf(interactionId),packet.toString()});
        }

        if(packet.isStatus()) {
            // a status packet is not stored and does not advance the sequence;
            // it only marks that the peer is still working
            setStatusUpdated();
            if(Logger.isDebugEnabled(this)) {
                Logger.debug("StatusUpdated:" + packet,this);
            }
            return;
        }
        // check sequence Id to see if they are in sequence
        if(curSeqId != packet.getSequenceId()) {
            if(Logger.isErrorEnabled(this)) {
                Logger.error("Sequence Id mismatch:current:" + curSeqId + ":packet:" + packet.getSequenceId() + ":packet" + packet,
                             this);
            }
            throw new MessageNotExpected(NetMessageCode.COM_PACKET_SEQUENCE_MISMATCH,
                                             new String[] {String.valueOf(curSeqId),packet.toString()});
        }
        // check to see if we already seen the last packet
        if(receivedLast) {
            // A packet that follows the last one carries the next sequence id, so it passes the
            // sequence check and is caught only here.
            if(Logger.isErrorEnabled(this)) {
                Logger.error("Last packet already seen:InvalidPacket:" + packet,
                             this);
            }
            throw new MessageNotExpected(NetMessageCode.COM_LAST_PACKET_SEEN_ALREADY,
                                             new String[] {packet.toString()});
        }
        // The packet is stored and the expected id advanced only after every check passes, so a
        // refused packet changes nothing. For example, while curSeqId is still SEQID_FIRST, a
        // packet carrying SEQID_FIRST+1 is refused, and the next accepted packet must still carry
        // SEQID_FIRST.
        packets.add(packet);
        curSeqId++;
        if(packet.isLast()) {
            setReceivedLast();
        }
        if(Logger.isDebugEnabled(this)) {
            Logger.debug("append:" + packet,
                         this);
        }
        // This runs after the flag is set, so any path from doneAccumulating to notifyWaiters
        // finds receivedLast true instead of throwing.
        if(receivedLast) {
            requestReply.doneAccumulating(this);
        }
    }

    /**
     * Each round clears statusUpdated and waits up to COMMAND_TIMEOUT, and the loop repeats only
     * while no last packet has come and a status packet arrived during the wait. For example, a
     * status packet in each of two timeouts followed by the last packet gives three waits and a
     * normal return. A full quiet timeout instead ends the loop and throws TimedOut.
     */
    synchronized void waitForResponse() throws TimedOut,DatagramDeliveryException {
        try {
            if(Logger.isDebugEnabled(this)) {
                Logger.debug("wait:" + this,this);
            }
            // If the last packet is already in, there is no wait, because a notify sent before
            // this call would never wake it.
            if( !receivedLast) {
                // we did not get the last packet, so start waiting 
                do {
                    statusUpdated = false;
                    wait(requestReply.COMMAND_TIMEOUT);
                    if(Logger.isDebugEnabled(this)) {
                        Logger.debug("After wait:statusUpdated:" + statusUpdated,this);
                    }
                } while (( ! receivedLast) && statusUpdated);
            }
        } catch (InterruptedException e) {
            throw new TimedOut(NetMessageCode.COM_WAIT_FOR_RESPONSE_INTERRUPTED,e);
        }
        if(!receivedLast) {
            throw new TimedOut(NetMessageCode.COM_WAIT_FOR_RESPONSE_TIMEOUT,
                               new String[] {String.valueOf(requestReply.COMMAND_TIMEOUT)});
        }
        // notifyError also sets receivedLast, so a delivery error gets past the timeout check and
        // is thrown here instead.
        if(deliveryException != null) {
            throw (DatagramDeliveryException) deliveryException.fillInStackTrace();
        }
    }
    /**
     * Wakes a single waiting thread, and only once receivedLast is true, so no waiter is released
     * before the exchange is finished.
     */
    synchronized void notifyWaiters() throws IllegalProtocolState {
        if(Logger.isDebugEnabled(this)) {
            Logger.debug("notify:" + this,this);
        }
        if( ! receivedLast) {
            throw new IllegalProtocolState(NetMessageCode.COM_WAITERS_NOTIFIED_LAST_PACKET_PENDING);
        }
        notify();
    }
    /**
     * Stores the error as an exception, marks the exchange finished and wakes the waiter, which
     * then throws the stored exception.
     */
    void notifyError(ErrorDetails err) throws IllegalProtocolState {
        deliveryException = new DatagramDeliveryException(err);
        setReceivedLast();
        notifyWaiters();
    }

    public boolean isRequest() { return (request);}
    public int getInteractionId() { return (interactionId);}

    /**
     * Creates the stream on first use and then returns the same one, so every caller shares one
     * read position.
     */
    public InputStream getInputStream() throws IllegalProtocolState {
        if(receivedLast) {
            if(inputStream == null) {
                inputStream = new DatagramInputStream();
            }
            return (inputStream);
        } else {
            throw new IllegalProtocolState(NetMessageCode.COM_LAST_PACKET_NOT_RECIEVED);
        }
    }

    RoxAddress getSourceId() {
        return (sourceId);
    }
    // returns a  string indicating state of the accumulator
    public String toString() {

        StringBuffer sb = new StringBuffer("DatagramAccumulator:");
        sb.append("sourceId=").append(sourceId);
        sb.append("destId=").append(destId);
        sb.append("packets=").append(packets);
        sb.append("receivedLast=").append(receivedLast);

        return (sb.toString());
    }
    boolean isClosed() {
        return(closed);
    }


    // sets received last to true
    private synchronized void setReceivedLast() {
        receivedLast = true;
    }
    // sets status updated before notifying waiters
    private synchronized void setStatusUpdated() {
        statusUpdated = true;
    }

    /**
     * Reads the stored packet bodies one after another as a single byte stream. curOffset and
     * maxOffset are inclusive positions within curPacket's body: with a body length of 4, bytes
     * from CONTENT_OFFSET through CONTENT_OFFSET+3 are read. An empty body puts maxOffset below
     * curOffset at once.
     */
    private class DatagramInputStream extends InputStream {

        private int   curPacketIdx;
        private int   curOffset;
        private int   maxOffset;
        private boolean  eof = false;
        private RRDatagram curPacket;



        DatagramInputStream() {
            curPacketIdx = 0;
            if(packets.size() > 0) {
                // initialize current offset variables; body data starts at offset 30

                curPacket =  (RRDatagram) packets.elementAt(curPacketIdx);
                curOffset = RRDatagram.CONTENT_OFFSET;
                maxOffset = curOffset + curPacket.getBodyLength() - 1;

                eof = false;
            } else {
                eof = true;
            }
        }

        public int read() throws IOException {

            if(eof) {
                return (-1);
            }
            if(curOffset <= maxOffset) {
                // Masking maps the signed byte into 0 to 255, so that only the end of the data
                // returns -1.
                return ( curPacket.getBody()[curOffset++] & 0xFF );
            } else {
                // if current offset is more than max offset, get next datagram
                if(getNextPacket()) {
                    // see if there are bytes avilable
                    if(curOffset <= maxOffset) {
                        return ( curPacket.getBody()[curOffset++] & 0xFF );
                    } else {
                        // next packet has an empty body, so read from the ones after it
                        return (read());
                    }
                } else {
                    return (-1);
                }
            }
        }
        public int read(byte[] b, int off, int len) throws IOException {

            if(Logger.isDebugEnabled(this)) {
                Logger.debug("read:b" + b.length + ":off:" + off + ":len:" + len,
                             this);
            }
            if((off < 0) || (len < 0) || (b.length < off + len)) {
                throw new IndexOutOfBoundsException("array Length:" + b.length +
                                                    ":offset:" + off + ":length:" + len);
            }
            int copyBytes;

            // At end of file even a zero-length request returns -1; otherwise a zero len skips the
            // loop and returns 0.
            if(eof) {
                return (-1);
            }

            int copiedBytes = 0;  // no bytes copied yet

            // we have bytes in the current packet
            int availableBytes;
            while(len > 0) {

                // if current offset is greater than maxoffset,
                // get another packet
                if(curOffset > maxOffset) {
                    // When the packets run out partway through, this returns the bytes already
                    // copied, or -1 if none were copied.
                    if(!getNextPacket()) {
                        // no more data in packets
                        if(copiedBytes > 0) {
                            // we copied some bytes,return number of bytes copied
                            return (copiedBytes);
                        } else {
                            return ( -1 );
                        }
                    }
                }
                // reset available bytes
                availableBytes = maxOffset - curOffset + 1;
                // recompute copy bytes
                copyBytes = (len > availableBytes )?availableBytes:len;
                // now copy
                if(Logger.isDebugEnabled(this)) {
                    Logger.debug("copying:curOffset:" + curOffset + ":off:" + off +":copyBytes:" + copyBytes,
                                 this);
                }
                System.arraycopy(curPacket.getBody(),curOffset,b,off,copyBytes);
                // increase copy and left lengths also
                len -= copyBytes;
                off += copyBytes;
                curOffset += copyBytes;
                copiedBytes += copyBytes;
            }
            return (copiedBytes);
        }
        /**
         * Moves through packets like read but copies nothing. It returns the number of bytes
         * actually skipped, which is less than asked when the packets run out, and 0 at end of
         * file or for a count of zero or less.
         */
        public long skip(long l) throws IOException {

            if(eof) {
                return (0);
            }
            long skippedBytes = 0;
            int availableBytes;
            while(l > 0) {
                if(curOffset > maxOffset) {
                    // get next packet
                    if(!getNextPacket()) {
                        return(skippedBytes);
                    }
                }
                // get available bytes for skipping
                availableBytes = maxOffset - curOffset + 1;
                // figure out how much to skip from this packet
                availableBytes = (availableBytes < l )?availableBytes:(int) l;
                // skip
                curOffset += availableBytes;
                // see if we need to skip more
                l -= availableBytes;
                skippedBytes += availableBytes;
            }
            return (skippedBytes);
        }
        /**
         * Adds the unread bytes of the current packet to the full bodies of all later packets,
         * giving the total left rather than what one read returns.
         */
        public int available() throws IOException {
            RRDatagram tmp;
            int length = eof ? 0 : maxOffset - curOffset + 1;
            for(int i = curPacketIdx +1; i < packets.size();i++) {
                tmp = (RRDatagram) packets.elementAt(i);
                length += tmp.getBodyLength();
            }
            return(length);
        }
        public void close() throws IOException {

            // reset position and mark the accumulator as closed
            curPacketIdx = 0;
            curOffset = RRDatagram.CONTENT_OFFSET;
            closed = true;
        }

        /**
         * Past the last stored packet this sets eof, so every later read returns -1 at once.
         */
        private boolean getNextPacket() {
            // increment packet idx
            curPacketIdx++;
            if((curPacketIdx >= packets.size())) {
                eof = true;
                return(false);
            } else {
                curPacket =  (RRDatagram) packets.elementAt(curPacketIdx);
                // reset curoffset and max offset
                curOffset = RRDatagram.CONTENT_OFFSET;
                maxOffset = curOffset + curPacket.getBodyLength() - 1;
                return(true);
            }
        }
    }
}
