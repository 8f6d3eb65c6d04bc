package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.AcceptsUpstreamInvocations;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportInfo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileTransferHandler each vector in the transport system should
 * implement this. Each FileTransferHandler should be uniquely
 * identified by a unique HandlerId (127 maximum) which is sent out in
 * the send request part of the exchange. <p> This implies that the
 * receiver of the data should have the same Handler to handle the
 * incoming data. Otherwise it has no other way of interpreting the
 * incoming data. <p> Sender and receiver should be able to
 * communicate successfully to execute a send.
 *
 */
public abstract class FileTransferHandler {

    /**
     * file transfer manager instance for sending data through FTM
     * interface
     */
    private FileTransferManager ftManager;

    /**
     * The manager stays null until setFTManager is called. Until then sendData and getData throw.
     */
    protected FileTransferHandler() {
    }

    /**
     * Throws FT_HANDLER_NOT_REGISTERED until a manager has been set. The handler itself is passed
     * on, so its id goes out in the send request and the receiver needs a handler with the same
     * id.
     */
    protected final void sendData(RoxAddress destination,
                            InputStream data,
                            DataId dataIdentifier) throws FileTransferException {

        if (ftManager == null) {
            throw new FileTransferException(NetMessageCode.FT_HANDLER_NOT_REGISTERED);
        }

        ftManager.sendData(destination, dataIdentifier, data, this);
    }

    /**
     * Same registration rule as sendData. The data from the remote side is written into store.
     */
    protected final void getData(RoxAddress from,
                         OutputStream store,
                         DataId dataIdentifier) throws FileTransferException {

        if (ftManager == null) {
            throw new FileTransferException(NetMessageCode.FT_HANDLER_NOT_REGISTERED);
        }

        ftManager.getData(from, dataIdentifier, store, this);

    }

    /**
     * store the data in this stream.
     */
    protected abstract OutputStream storeData(RoxAddress source,
                                              TransportInfo info,
                                              DataId dataIdentifier)
            throws FileHandlerException;

    /**
     * fetch the data identified by dataIdentifier from this stream
     * to send it out.
     */
    protected abstract InputStream fetchData(RoxAddress destination,
                                             DataId dataIdentifier,
                                             TransportInfo info)
            throws FileHandlerException;

    /**
     * should generate a unique identifier for each FileTransferHandler
     * 
     */
    public abstract byte getHandlerId();

    /**
     * Package-private, so only code in this package can attach a manager. Setting null makes
     * sendData and getData throw again.
     */
    final void setFTManager(FileTransferManager ftm) {
        this.ftManager = ftm;
    }

    /**
     * True only when the concrete handler also implements AcceptsUpstreamInvocations.
     */
    boolean isUpstreamInvocable() {
        return this instanceof AcceptsUpstreamInvocations;
    }

}
