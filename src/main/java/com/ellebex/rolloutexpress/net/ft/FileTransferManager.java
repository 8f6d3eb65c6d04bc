/*
 * Runs the file-transfer protocol over the transport. It splits outgoing streams into sequenced
 * datagrams, issues single-packet GET requests for remote data, and routes each incoming datagram
 * to the object tracking its interaction. Transfers this node starts register a ResponseAcceptor
 * in pendingResponseTable, keyed by a locally issued interaction id. Transfers a peer starts
 * register a RequestAcceptor in pendingRequestTable, keyed by interaction id plus sender address,
 * since each peer numbers its own interactions. Requests name a handler by the one-byte id it was
 * registered under, and a scheduled sweep drops peer requests that stay idle for too many runs.
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.transport.ErrorDetails;
import com.ellebex.rolloutexpress.net.transport.MessageNotExpected;
import com.ellebex.rolloutexpress.net.transport.ProtocolManager;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.net.transport.TransportInfo;
import com.ellebex.rolloutexpress.net.transport.TransportMessage;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threadpool.NoMoreThreads;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Manages sessions for file transferring. All file transfer actions are
 * initiated via this class.
 */
public class FileTransferManager extends ProtocolManager {
	
    /**
     * Digest algorithm used by every stream factory below; if the platform lacks it, callers get
     * FT_CANNOT_LOAD_ALGO.
     */
    public static final String DIGEST_ALGORITHM = "MD5";

    /**
     * Maps a Byte handler id to its FileTransferHandler; registerHandler keeps the ids unique.
     */
    private Hashtable transferHandlers = new Hashtable();

    private NetSubsystem netSubsystem;

    /**
     * Transfers this node started, keyed by Integer interaction id; sendData and getData add an
     * entry before the first packet goes out and remove it in their finally blocks.
     */
    private Hashtable pendingResponseTable = new Hashtable();
    /**
     * Transfers peers started, keyed by FTKey of interaction id and peer address; entries leave
     * through requestDoneGET, requestDoneSEND or the stale sweep.
     */
    private Hashtable pendingRequestTable = new Hashtable();
    /**
     * Next id handed out by getInteractionId.
     */
    private int interactionId = 1;

    // time for which we wait for an upload/download response
    public final int RESPONSE_WAIT_TIMEOUT;
        
    // number of scheduler runs after which an idle request is stale
    public final int STALE_REQUEST_TIMEOUT_TASK_RANGE;

    // handler id byte followed by the data id
    static final int REQUEST_HEADER_LENGTH = 17;

    /**
     * Reads both timeouts from the subsystem configuration and schedules the stale-request sweep
     * at the configured interval as soon as the manager is built.
     */
    public FileTransferManager(NetSubsystem nss) throws ConfigurationException {

		netSubsystem = nss;
        RESPONSE_WAIT_TIMEOUT = nss.getConfigFTResponseWaitTimeout();
        STALE_REQUEST_TIMEOUT_TASK_RANGE = nss.getConfigFTStaleRequestTimeoutTaskRange();

        // create the task to clean up stale requests
        nss.getScheduler().scheduleTask(new TimeOutStaleRequests(),
                                        nss.getConfigFTStaleRequestTimeoutTaskInterval());
   }

    /**
     * Fixed protocol id this manager reports to its ProtocolManager base.
     */
    public byte getProtocolId() { return 2; }

    /**
     * MessageDigest.getInstance returns a new object on each call, so concurrent transfers never
     * share digest state.
     */
    public static MessageDigest getMessageDigest() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(DIGEST_ALGORITHM);
    }

    protected final void sendFTMessage(FTDatagram msg) throws TransportException {
        sendMessage(msg.getPacket());
    }

    /**
     * Rejects a wrong protocol version before any table is touched, then dispatches by packet
     * kind. A first-sequence request creates a new GET or SEND acceptor. A later request goes to
     * the acceptor stored under its interaction id and sender. A reply goes to the local acceptor
     * for its interaction id.
     */
    protected void receiveMessage(TransportMessage msg)
        throws MessageNotExpected
    {
        FTDatagram ftDatagram = new FTDatagram(msg);
        if (Logger.isDebugEnabled(this))
            Logger.debug("Received packet:" + ftDatagram, this);
        if (ftDatagram.getVersion() != FTDatagram.VERSION)
            throw new MessageNotExpected(NetMessageCode.FT_UNSUPPORTED_VERSION,
                                         new String [] {String.valueOf(FTDatagram.VERSION),
                                                        String.valueOf(ftDatagram.getVersion())});
        try {if (ftDatagram.isReq()) {
                if (ftDatagram.getSequenceId()==FTDatagram.SEQID_FIRST) {
                    if (ftDatagram.isGet()) {
                        // A null result registers nothing and starts no thread.
                        FTGetRequest fgr = FTGetRequest.createGetRequest(this, ftDatagram);
                        if (fgr!=null) {
                            // store to pending requests
                            pendingRequestTable.put(new FTKey(fgr.interactionId,
                                                              fgr.from), fgr);
                            // GET requests are served on a pool thread; a NoMoreThreads failure
                            // here is answered with an error reply in the catch below.
                            netSubsystem.getThreadPool().start(fgr);
                        }
                    } else if (ftDatagram.isSend()) {
                        FTSendRequest fsr = FTSendRequest.createSendRequest(this, ftDatagram);
                        if (fsr!=null) {
                            // store to pending requests
                            pendingRequestTable.put(new FTKey(fsr.interactionId,
                                                              fsr.from), fsr);
                            if (Logger.isDebugEnabled(this))
                                Logger.debug("pending table:"+pendingRequestTable, this);
                            // A SEND request carries data from its first packet on, so that packet
                            // is handed to the acceptor at once instead of waiting for the next
                            // sequence id.
                            fsr.accept(ftDatagram);
                        }
                    } else {
                        if (Logger.isWarnEnabled(this))
                            Logger.warn("Unexpected packet, neither GET nor SEND:" +
                                        ftDatagram, this);
                        throw new MessageNotExpected(NetMessageCode.FT_PACKET_NEITHER_SEND_NOR_GET,
                                                     new String [] {ftDatagram.toString()});
                    }
                } else {
                    // Continuation packets are matched on the same interaction id plus sender key
                    // that was used to store the first packet.
                    FTKey ftk = new FTKey(ftDatagram.getInteractionId(),
                                          ftDatagram.getPacket().getSourceId());
                    RequestAcceptor rap = (RequestAcceptor) pendingRequestTable.get(ftk);
                    if (rap==null) {
                        if (Logger.isWarnEnabled(this))
                            Logger.warn("Unexpected request packet, no pending requests found:" +
                                        ftDatagram + ":tbl:" + pendingRequestTable, this);
                        throw new MessageNotExpected(NetMessageCode.FT_PACKET_NO_PENDING_REQUEST,
                                                     new String [] {ftDatagram.toString(),
                                                                    pendingRequestTable.toString()});
                    } else
                        rap.receive(ftDatagram);
                }
            } else {// response packets
                // Replies are matched on the interaction id alone, because this node issued that
                // id itself.
                ResponseAcceptor ra = (ResponseAcceptor) pendingResponseTable.get
                    (new Integer(ftDatagram.getInteractionId()));
                if (ra!=null) {
                    ra.receive(ftDatagram);
                } else {
                    // A reply with no entry, for example one that arrives after a transfer's
                    // finally block removed it, is only logged and is not rejected.
                    if (Logger.isWarnEnabled(this))
                        Logger.warn("Unexpected reply packet received:" +
                                    ftDatagram, this);
                }
            }
        } catch (NoMoreThreads nmt) {// Could not start a new thread
          if (Logger.isErrorEnabled(this))
                Logger.error("Cannot handle request for datagram:" + ftDatagram, nmt, this);
          // The refusal goes back to the requester under its own interaction id and is flagged as
          // a GET reply, matching the branch that starts a pool thread.
          sendError(msg.getSourceId(), ftDatagram.getInteractionId(),
                    FTDatagram.FLAG_GET, nmt);
        }
    }

    /**
     * Sends the stream's data to the destination in sequenced datagrams,
     * with a checksum appended to the end of the stream. The transfer fails
     * if an error response is received or no response arrives in time.
     */
    void sendData(RoxAddress destination, DataId dataIdentifier,
                  InputStream is, FileTransferHandler fth) throws FileTransferException {
        // In compatibility mode, only a CompatibilityHandler may transfer; getData and getHandler
        // apply the same check.
        if (netSubsystem.getTransport().getIsCompatibilityMode()) {
            if (!(fth instanceof CompatibilityHandler)) {
                throw new FileTransferException(NetMessageCode.SYS_REQ_COMPATIBILITY_MODE,
                                                new Object[] {
                                                    Application.getSubclassName(
                                                    netSubsystem.getApplication().getClass()),
                                                    netSubsystem.getApplication().getLocalNodeAddress().toString()
                                                });
            }
        }

        FTDatagram ftDatagram = null;
        int seqId = FTDatagram.SEQID_FIRST;
        boolean eof = false;
        // One fresh local id ties every packet of this transfer, and any reply to it, to the
        // acceptor registered below.
        Integer interId = new Integer(getInteractionId());
        try {
            // append the checksum to the end of the stream
            is = createChecksumAppender(is);

            FTSendResponse ftr = new FTSendResponse(destination, interId);
            // Registered before the first packet is sent, so an early error reply or delivery
            // failure can already be routed here.
            pendingResponseTable.put(interId, ftr);
            ftDatagram = new FTDatagram(destination, interId.intValue(),
                                        seqId, (byte) (FTDatagram.FLAG_SEND | FTDatagram.FLAG_DATA | FTDatagram.FLAG_REQ));
            // data starts at offset 31, after the request header
            int offset = FTDatagram.CONTENT_OFFSET;
            // Only the first packet carries the 17-byte header of handler id and data id; later
            // packets start their data right at CONTENT_OFFSET.
            offset += writeRequestHeader(ftDatagram, fth.getHandlerId(), dataIdentifier);
            while (!eof) {
                int bytesRead = 0;
                // room left in this packet (packets end at offset 1399)
                int requestBytes = FTDatagram.MAX_OFFSET - offset;
                if (Logger.isDebugEnabled(this))
                    Logger.debug("Requesting:" + requestBytes, this);
                // read till the packet is full or eof
                while (offset < FTDatagram.MAX_OFFSET) {
                    // read may return fewer bytes than requested. A short read just advances
                    // offset and shrinks requestBytes, which stays equal to MAX_OFFSET minus
                    // offset, until the packet is full or read returns -1.
                    bytesRead = is.read(ftDatagram.getBody(),
                                        offset, requestBytes);
                    if (bytesRead < 0) {
                        eof = true;
                        break;
                    } else {
                        if (Logger.isDebugEnabled(this))
                            Logger.debug("Read:" + bytesRead +
                                         ":Req:" + requestBytes +
                                         ":off:" + offset +
                                         ":max:" + FTDatagram.MAX_OFFSET,
                                         this);
                        offset += bytesRead;
                        requestBytes -= bytesRead;
                    }
                }
                // If the data ends exactly at a packet boundary, the full packet goes out without
                // FLAG_LAST. The next pass then reads -1 at once and sends an empty packet that
                // carries only FLAG_LAST.
                if (eof) // last packet
                    ftDatagram.setFlags((byte)(ftDatagram.getFlags() | FTDatagram.FLAG_LAST));
                // send this datagram, set the length of this datagram
                ftDatagram.setBodyLength(offset - FTDatagram.CONTENT_OFFSET);
                if (Logger.isDebugEnabled(this))
                    Logger.debug("Sending:" + ftDatagram, this);
                sendMessage(ftDatagram.getPacket());
                // start a new packet
                ftDatagram = null;
                // Incremented even after the last packet; the IOException handler uses seqId above
                // SEQID_FIRST to tell that at least one packet went out.
                seqId++;
                if (!eof) {
                    ftDatagram = new FTDatagram(destination, interId.intValue(),
                                                seqId, (byte) (FTDatagram.FLAG_SEND | FTDatagram.FLAG_DATA | FTDatagram.FLAG_REQ));
                    offset = FTDatagram.CONTENT_OFFSET;
                }
                Thread.yield();
                // Checks the response acceptor after every packet, not only once the whole stream
                // has been sent.
                ftr.checkForErrorResponse();
            }
            // After the last packet, blocks until the receiver's final reply, an error, or
            // RESPONSE_WAIT_TIMEOUT.
            ftr.waitForResponse(RESPONSE_WAIT_TIMEOUT);
        } catch (TransportException te) {
            throw new FileTransferException(NetMessageCode.FT_TRANSFER_FAILED_TRANSPORT_ERROR, te);
        } catch (IOException ie) {
            // If nothing was sent yet, the receiver holds no state for this interaction, so no
            // error packet is sent.
            if (seqId > FTDatagram.SEQID_FIRST) // only if at least one packet has been sent
                sendError(destination, interId.intValue(),
                          (byte) (FTDatagram.FLAG_SEND | FTDatagram.FLAG_REQ), ie);
            throw new FileTransferException(NetMessageCode.FT_TRANSFER_FAILED_ERROR_FILE_READ, ie);
        } finally {
            // Runs on every exit path, so later replies for this id are logged as unexpected and
            // not delivered.
            pendingResponseTable.remove(interId);            
        }
    }

    void getData(RoxAddress fromId, DataId dataIdentifier,
                 OutputStream os, FileTransferHandler fth)
          throws FileTransferException {
        if (netSubsystem.getTransport().getIsCompatibilityMode()) {
            if (!(fth instanceof CompatibilityHandler)) {
                throw new FileTransferException(NetMessageCode.SYS_REQ_COMPATIBILITY_MODE,
                                                new Object[] {
                                                    Application.getSubclassName(
                                                    netSubsystem.getApplication().getClass()),
                                                    netSubsystem.getApplication().getLocalNodeAddress().toString()
                                                });
            }
        }

        Integer interId = new Integer(getInteractionId());
        FTDatagram ftDatagram = null;
        try {
            // The acceptor writes received data into a VerifiableStream sized to the digest
            // length, matching the digest the sender appends to its stream.
            FTGetResponse fgr = new FTGetResponse(this, fromId, interId, createVerifiableStream(os));
            pendingResponseTable.put(interId, fgr);
            int intValue = interId.intValue();
            // A GET request is one packet holding only the request header, so its body length is
            // the 17 bytes that writeRequestHeader returns.
            ftDatagram = new FTDatagram(fromId,
                                        intValue,
                                        FTDatagram.SEQID_FIRST,
                                        (byte) (FTDatagram.FLAG_GET | FTDatagram.FLAG_REQ));
            // write new request header
            int length = writeRequestHeader(ftDatagram, fth.getHandlerId(), dataIdentifier);
            ftDatagram.setBodyLength(length);
            sendMessage(ftDatagram.getPacket());
            // wait for response from sender
            fgr.waitForResponse(RESPONSE_WAIT_TIMEOUT);
        } catch (TransportException te) {
            throw new FileTransferException(NetMessageCode.FT_TRANSFER_FAILED_TRANSPORT_ERROR, te);
        } finally {
            // Removed on every exit, including a timeout or a transport failure.
            pendingResponseTable.remove(interId);            
        }
    }

    /**
     * Routes a transport delivery failure back to the transfer that sent the packet. An
     * undelivered request belongs to a transfer this node started. An undelivered reply belongs to
     * a peer's request and is looked up by the packet's destination, because that peer opened the
     * interaction.
     */
    protected void errorDeliveringMessage(TransportMessage originalPacketFragment,
                                          ErrorDetails errDetails) {
        FTDatagram ftd = new FTDatagram(originalPacketFragment);
        if (ftd.isReq()) {
            int interId = ftd.getInteractionId();
            // Get response saved in the pending response table
            ResponseAcceptor rAccpt = (ResponseAcceptor)pendingResponseTable.get(new Integer(interId));
            if (rAccpt != null) {
                rAccpt.notifyError(errDetails);
            } else {
                if (Logger.isWarnEnabled(this))
                    Logger.warn("Error delivering packet for unknown request:" +
                                originalPacketFragment + "Fault:" + errDetails, this);
            }
        } else {
            FTKey ftk = new FTKey(ftd.getInteractionId(),
                                  ftd.getPacket().getDestinationId());
            RequestAcceptor reqAccpt = (RequestAcceptor) pendingRequestTable.get(ftk);
            if (reqAccpt != null) {
                reqAccpt.errorDeliveringPacket(errDetails);
            } else
                if (Logger.isWarnEnabled(this))
                    Logger.warn("Error delivering packet for unknown response:" +
                                originalPacketFragment + "Fault:" + errDetails, this);
        }

    }

    /**
     * Removes a finished GET request from the pending requests.
     */
    void requestDoneGET(FTGetRequest fgr) {
        // Built the same way receiveMessage built the key when storing, so equal interaction id
        // and address find the entry.
        FTKey ftk = new FTKey(fgr.interactionId, fgr.from);
        if (Logger.isDebugEnabled(this))
            Logger.debug("requestDoneGET:" + ftk, this);
        // A miss, for instance after the stale sweep already dropped the request, is logged but
        // not thrown.
        if (pendingRequestTable.remove(ftk)==null)
            Logger.warn("GET done notification for a non-pending request:" + ftk, this);
    }

    /**
     * SEND counterpart of requestDoneGET, with the same key and the same handling of a miss.
     */
    void requestDoneSEND(FTSendRequest ftr) {
        FTKey ftk = new FTKey(ftr.interactionId, ftr.from);
        if (Logger.isDebugEnabled(this))
            Logger.debug("requestDoneSEND:" + ftk, this);
        if (pendingRequestTable.remove(ftk)==null)
            Logger.warn("SEND done notification for a non-pending request:" + ftk, this);
    }

    /**
     * Handler ids must be unique per manager. A clash throws FT_HANDLER_ID_CLASH naming the
     * existing handler and leaves that handler registered. On success, the new handler gets a back
     * reference to this manager.
     */
    public void registerHandler(FileTransferHandler fth)
            throws FileTransferException
    {
        Byte b = new Byte(fth.getHandlerId());
        Object obj;
        if ((obj = transferHandlers.get(b)) != null)
            throw new FileTransferException(NetMessageCode.FT_HANDLER_ID_CLASH,
                                            new String[] {String.valueOf(b),
                                                          String.valueOf(obj)});
        transferHandlers.put(b, fth);
        fth.setFTManager(this);
    }

    /**
     * Resolves a request's handler id. An unknown id throws FT_NO_HANDLER_FOR_ID. In compatibility
     * mode, a handler that is not a CompatibilityHandler is refused. A client-side request is
     * denied unless the handler allows upstream invocation.
     */
    FileTransferHandler getHandler(byte handlerId, TransportInfo inTransportInfo)
            throws FileTransferException
    {
        Byte b = new Byte(handlerId);
        FileTransferHandler fth = (FileTransferHandler) transferHandlers.get(b);
        if (fth!=null) {
            if (netSubsystem.getTransport().getIsCompatibilityMode()) {
                if (!(fth instanceof CompatibilityHandler)) {
                    throw new FileTransferException(NetMessageCode.SYS_REQ_COMPATIBILITY_MODE,
                                                    new Object[] {
                                                        Application.getSubclassName(
                                                        netSubsystem.getApplication().getClass()),
                                                        netSubsystem.getApplication().getLocalNodeAddress().toString()
                                                    });
                }
            }
            if (inTransportInfo.isClientSide() && !fth.isUpstreamInvocable()) {
                throw new FileTransferException(NetMessageCode.FT_UPSTREAM_REQUEST_DENIED,
                                                new String [] {String.valueOf(handlerId)});
            }
            return fth;
        } else {
            throw new FileTransferException(NetMessageCode.FT_NO_HANDLER_FOR_ID,
                                            new String [] {String.valueOf(handlerId)});
        }
    }

    /**
     * Gets the class names for the handlers in this
     * manager.
     */
    public String[] listHandlerClassNames() {
        LinkedList fthClassNames = new LinkedList();
        // The order follows Hashtable iteration, not registration order.
        for (Iterator i = transferHandlers.values().iterator(); i.hasNext(); ) {
            fthClassNames.add(i.next().getClass().getName());
        }
        return (String[])fthClassNames.toArray(new String[fthClassNames.size()]);
    }

    /**
     * Uses the throwable's toString as the error text.
     */
    void sendError(RoxAddress dest, int interactionId, byte flags, Throwable t) {
        sendError(dest, interactionId, flags, t.toString());
    }

    void sendError(RoxAddress dest, int interactionId,
                   byte flags, String errString) {
        // Error packets use sequence id 0 and add FLAG_ERR to the caller's flags. A failure to
        // send one is only logged, since this already runs on an error path.
        final FTDatagram ftd = new FTDatagram(dest, interactionId, 0,
                                              (byte) (flags | FTDatagram.FLAG_ERR));
        ftd.setErrString(errString);
        try {
            sendMessage(ftd.getPacket());
        } catch (TransportException te) {
            if (Logger.isErrorEnabled(this))
                Logger.error("Error sending error packet:" + ftd, te, this);
        }
    }

    void sendAck(RoxAddress dest, int interactionId,
                 byte flags) {
        // Acknowledgement counterpart of sendError: sequence id 0, FLAG_ACK added, empty body, and
        // send failures only logged.
        final FTDatagram ftd = new FTDatagram(dest, interactionId, 0,
                                              (byte) (flags | FTDatagram.FLAG_ACK));
        ftd.setBodyLength(0);
        try {
            sendMessage(ftd.getPacket());
        } catch (TransportException te) {
            if (Logger.isErrorEnabled(this))
                Logger.error("Error sending error packet:" + ftd, te, this);
        }
    }

    /**
     * Writes the request header (handler id and data id) into the datagram
     * and returns the size of the header.
     */
    static int writeRequestHeader(FTDatagram ftd, byte handlerId,
                                  DataId dataId) {
        // set the upstream handler
        int i = FTDatagram.CONTENT_OFFSET;
        // Layout: one handler id byte at CONTENT_OFFSET, then the data id from CONTENT_OFFSET+1.
        // The fixed return of 17 assumes the data id fills the next 16 bytes.
        ftd.getBody()[i++] = handlerId;
        dataId.writeByteArray(ftd.getBody(), i);
        return REQUEST_HEADER_LENGTH;
    }

    /**
     * @return the handler id from the request header
     */
    static byte readRequestHeaderHandlerId(FTDatagram ftd) {
        // Reads the handler id byte from the position where writeRequestHeader put it.
        return ftd.getBody()[FTDatagram.CONTENT_OFFSET];
    }

    /**
     * @return the data id from the request header
     */
    static DataId readRequestHeaderDataId(FTDatagram ftd) {
        int i = FTDatagram.CONTENT_OFFSET + 1;
        return new DataId(ftd.getBody(), i);
    }

    // called by various classes to assign a new requestid
    synchronized int getInteractionId() {
        // Ids count up from 1. Once the counter reaches Integer.MAX_VALUE it restarts at 1 instead
        // of overflowing to a negative value, so MAX_VALUE itself is never returned.
        if (interactionId < Integer.MAX_VALUE)
            return interactionId++;
        else {
            interactionId = 1;
            return interactionId;
        }
    }
    
    /**
     * Go through table, check and time out each stale request
     */
    private void checkRequestsForTimeout() {
        // Keys are collected first and removed in a second pass, so the table is not changed while
        // its keys are being enumerated.
        Vector requestsToBeRemoved = new Vector();
        for(Enumeration enu = pendingRequestTable.keys(); enu.hasMoreElements();) {
            Object key = enu.nextElement();
            // Each sweep counts every request down by one, and a received packet resets the count.
            // With a range of 3, an idle request survives two sweeps and is removed on the third.
            if (((RequestAcceptor)pendingRequestTable.get(key)).testTimeout())
                requestsToBeRemoved.add(key);
        }
        for(Enumeration enu=requestsToBeRemoved.elements(); enu.hasMoreElements();) {
            Object req = enu.nextElement();
            pendingRequestTable.remove(req);
            if (Logger.isDebugEnabled(this))
                Logger.debug("Deleting stale request:" + req, this);
        }
    }

    /**
     * Scheduler task registered by the constructor; each run is one tick of every pending
     * request's idle counter.
     */
    private class TimeOutStaleRequests implements Runnable {
        public void run() {
            if (Logger.isDebugEnabled(this))
                Logger.debug("Checking for stale requests", this);
            checkRequestsForTimeout();
        }
    }

    static DigestInputStream createDigestInputStream(InputStream is) throws FileTransferException {
        try {
            // Wraps the stream with a fresh digest and turns a missing algorithm into
            // FT_CANNOT_LOAD_ALGO.
            return new DigestInputStream(is, FileTransferManager.getMessageDigest());
        } catch (NoSuchAlgorithmException nsae) {
            throw new FileTransferException(NetMessageCode.FT_CANNOT_LOAD_ALGO,
                                            nsae, new String[] {DIGEST_ALGORITHM});
        }
    }

    static DigestOutputStream createDigestOutputStream(OutputStream os) throws FileTransferException {
        try {
            // Output-side counterpart of createDigestInputStream, with the same failure mapping.
            return new DigestOutputStream(os, FileTransferManager.getMessageDigest());
        } catch (NoSuchAlgorithmException nsae) {
            throw new FileTransferException(NetMessageCode.FT_CANNOT_LOAD_ALGO,
                                            nsae, new String[] {DIGEST_ALGORITHM});
        }
    }

    public static VerifiableStream createVerifiableStream(OutputStream os)
        throws FileTransferException {
        try {
            // Only the digest length is used here, so the stream knows how many bytes the checksum
            // takes, which is 16 for MD5.
            return new VerifiableStream(os, FileTransferManager.getMessageDigest().getDigestLength());
        } catch (NoSuchAlgorithmException nsae) {
            throw new FileTransferException(NetMessageCode.FT_CANNOT_LOAD_ALGO,
                                            nsae, new String[] {DIGEST_ALGORITHM});
        }
    }
    
    /**
     * Wraps the stream so its data is followed by the checksum, as sendData expects.
     */
    public static ChecksumAppender createChecksumAppender(InputStream is) throws FileTransferException {
        return new ChecksumAppender (is);
    }
    
}
