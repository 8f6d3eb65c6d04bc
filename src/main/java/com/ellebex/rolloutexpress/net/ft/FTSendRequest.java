/*
 * Receives the data of one incoming send exchange and writes it to an output stream chosen by a
 * handler. createSendRequest reads the data id and handler id from the request header of the first
 * datagram. It asks the manager for that handler and wraps the handler's stream so a checksum can
 * be verified. accept then writes data datagrams strictly in sequence order. On the last datagram
 * it closes the stream, verifies the checksum, acknowledges the sender and reports the request as
 * done to the manager. Write and checksum failures go back to the source as send-flagged errors.
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.transport.ErrorDetails;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * FTSendRequest to accept send requests from different destinations
 */
class FTSendRequest extends RequestAcceptor {

    // supports checksum capability
    private VerifiableStream store;

    /**
     * Sequence id the next data datagram must carry: it starts at SEQID_FIRST and goes up by one
     * for each datagram written.
     */
    private int curSeqId;


    private boolean eof = false;

    private boolean closed = false;

    private FTSendRequest(FileTransferManager ftm,
                          RoxAddress source,
                          int interactionId,
                          VerifiableStream os) {
        super(ftm, source, interactionId);
        this.store = os;
        curSeqId = FTDatagram.SEQID_FIRST;
    }

    /**
     * Returns null when the handler lookup, the header read or the handler's storeData fails,
     * after the error has been sent to the source, so callers must check for null.
     */
    static FTSendRequest createSendRequest(FileTransferManager ftm,
                                           FTDatagram ftd) {
        try {
            DataId did = FileTransferManager.readRequestHeaderDataId(ftd);
            byte handlerId = FileTransferManager.readRequestHeaderHandlerId(ftd);
            if (Logger.isDebugEnabled(FTSendRequest.class)) {
                Logger.debug("create FTSendRequest for dataId:" + did +
                             ":hndlr:" + handlerId, FTSendRequest.class);
            }
            FileTransferHandler currHandler = ftm.getHandler(handlerId,
                    ftd.getPacket().getTransportInfo());
            // The handler decides where the bytes go, keyed by source, transport info and data id.
            OutputStream os = currHandler.storeData(ftd.getPacket().getSourceId(),
                    ftd.getPacket().getTransportInfo(), did);
            return new FTSendRequest(ftm,
                                     ftd.getPacket().getSourceId(),
                                     ftd.getInteractionId(),
                                     FileTransferManager.createVerifiableStream(os));
        } catch (FileTransferException fte) {
            if (Logger.isErrorEnabled(FTSendRequest.class)) {
                Logger.error("Error accepting send request:" + ftd, fte,
                             FTSendRequest.class);
            }
            // error in SendRequest Path, send error message to source
            ftm.sendError(ftd.getPacket().getSourceId(), ftd.getInteractionId(),
                          FTDatagram.FLAG_SEND, fte);
            return null;
        }
    }

    protected void accept(FTDatagram ftd) {
        try {
            // A datagram that is a duplicate, out of order or not send data skips this branch, and
            // unless it is an error datagram it is dropped without any reply.
            if (ftd.isSend() && ftd.isData() &&
                ftd.getSequenceId() == curSeqId) {
                curSeqId++;

                // write data out, skipping the datagram header
                int offset = FTDatagram.CONTENT_OFFSET;
                int length = ftd.getBodyLength();
                // skip over the request header if this happens to be the
                // first packet in the stream
                if (ftd.getSequenceId() == FTDatagram.SEQID_FIRST) {
                    offset += FileTransferManager.REQUEST_HEADER_LENGTH;
                    length -= FileTransferManager.REQUEST_HEADER_LENGTH;
                }
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Writing:off:" + offset +
                                 ":len:" + length, this);
                }
                store.write(ftd.getBody(), offset, length);
                if (ftd.isLast()) {
                    if (Logger.isDebugEnabled(this)) {
                        Logger.debug("last packet:" + ftd, this);
                    }

                    // The stream is closed before the checksum is checked, and the ack goes out
                    // only if both succeed. An exception from either one reaches a catch below, so
                    // the source gets an error instead of an ack.
                    store.close();
                    store.verifyCheckSum();

                    // acknowledge client
                    ftManager.sendAck(from, interactionId, FTDatagram.FLAG_SEND);
                    // The manager is told only after the ack is sent, and only on this success
                    // path.
                    ftManager.requestDoneSEND(this);

                }
            } else if (ftd.isErr()) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn("Error packet received, closing output:" +
                                ftd.getErrString(), this);
                }
                store.close();
            }
        } catch (IOException ie) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Error writing the file to the output stream:", ie,
                             this);
            }
            ftManager.sendError(from, interactionId, FTDatagram.FLAG_SEND, ie);
            // Any failure from closing is logged and swallowed, so the write error above stays the
            // one that is reported.
            try {
                store.close();
            } catch (Exception closeEx) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn("Error closing output:" + closeEx, this);
                }
            }
        } catch (FileTransferException fte) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Error writing the file to the output stream:",
                             fte, this);
            }
            // Unlike the IOException path, this path reports the error without closing the stream.
            ftManager.sendError(from, interactionId, FTDatagram.FLAG_SEND, fte);
        }
    }

    /**
     * Only logs the error; nothing is resent and the request's state is not changed.
     */
    void errorDeliveringPacket(ErrorDetails errDetails) {
        if (Logger.isWarnEnabled(this)) {
            Logger.warn("Error delivering reply for this request:" +
                        errDetails, this);
        }
    }

}
