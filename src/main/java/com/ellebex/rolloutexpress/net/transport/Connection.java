/*
 * Maintains one two-way link between a local and a remote RoxAddress over a pair of streams, and
 * reports traffic and failures to a ConnectionEventListener. The caller must construct the object
 * and then call postCreate. postCreate hands a daemon ReadThread to the manager to start, and on
 * the client side blocks until that thread finishes the handshake. After the handshake, the read
 * thread loops reading header-plus-body messages into receivedMessage. send() blocks on the same
 * handshake result before writing. A timeout counter, reset by traffic in either direction, lets
 * periodic testTimeOut calls close an idle connection, and any read or write failure ends in a
 * single releaseConnection.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;
import com.ellebex.util.threads.Uninterruptible;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A connection is an active bidirectional communication link,
 * which is setup and maintained across two distinct network hosts.
 * It provides a method for sending messages, and registers a read thread which
 * reads messages from the InputStream, and passes them to the connection event listener
 * when a Message is received from the remote end of the pipe.
 *
 */
class Connection {
    /**
     * Creates a connection using an input and outputstream, the local and remote RoxAddress, a connection event
     * listener for callback and a transport info object for information about the nature of the transport layer.
     */
    Connection(ConnectionEventListener cListener, InputStream is, java.io.OutputStream os,
             RoxAddress local, RoxAddress remote, TransportInfo info,
               String connType) throws TransportException {
        this.local = local;
        this.remote = remote;
        this.cListener = cListener;
        this.inputStream = is;
        this.outputStream = os;
        this.transportInfo = info;
        // Starts with a full idle allowance, so a new connection survives the same number of
        // testTimeOut ticks as one that has just carried traffic.
        this.timeOutCounter = cListener.CONNECTION_TIMEOUT_TASK_RANGE;
        mConnType = connType;
    }

    /**
     * To be invoked after the constructor returns.  Creates and registers a read thread which will auto close
     * on exceptions, and auto release the connection
     *
     */
    void postCreate() throws TransportException {
        // Stays false if any step below throws, so the finally block releases the half-built
        // connection.
        boolean handshakeCompleted = false;
        try {
            // If the listener rejects the connection, only the streams are closed here. No read
            // thread exists yet, and the listener is not told to release a connection it refused.
            cListener.createdConnection(this);
        } catch (TransportException te) {
            this.close();
            throw te;
        }

        try {
            initializeThreads();
            // The server side skips the wait and returns at once. Its callers are still held back
            // later, because send() waits on the same handshake result.
            if (transportInfo.isClientSide()) waitForHandshake();
            handshakeCompleted = true;
        } catch (Exception ie) {
            // Every failure is reported with the same write-error code, including a handshake
            // timeout or failure from waitForHandshake, which keeps its detail only as the cause.
            throw new TransportException(NetMessageCode.TRNS_HANDSHAKE_WRITE_ERR, ie);
        } finally {
            if (!handshakeCompleted) releaseConnection();
        }
    }

    /**
     * Returns the local RoxAddress
     */
    public RoxAddress getLocalId() {
        return this.local;
    }

    /**
     * Returns the remote RoxAddress
     */
    public RoxAddress getRemoteId() {
        return this.remote;
    }

    /**
     * Sends a message using the outputstream, once the handshake has completed.
     */
    public void send(TransportMessage msg) throws TransportException {
        // The timer is reset before the closed check, so even a send that fails counts as
        // activity.
        resetTimeOut();
        if (closed)
            throw new TransportException(NetMessageCode.TRNS_CONN_CLOSED);

        Exception ex = null;
        waitForHandshake();
        try {
            if (Logger.isDebugEnabled(this))
                Logger.debug("Sending packet:" + msg, this);

            // The body array holds the header followed by the payload. A payload length of 100
            // therefore writes HEADER_SIZE + 100 bytes starting at index 0.
            writeUnInterrupted(msg.body, 0, msg.getLength() + TransportMessage.HEADER_SIZE);
        } catch (Exception ie) {
            ex = ie;
            // A write failure after close is expected shutdown, so it is logged at debug level
            // only; otherwise it is logged as an error.
            if (closed) {
                if (Logger.isDebugEnabled(this))
                    Logger.debug(":Closing Connection:" + this, ie, this);
            } else {
                if (Logger.isErrorEnabled(this))
                    Logger.error("Error writing to the output stream:" + this, ie, this);
            }
            throw new TransportException(NetMessageCode.TRNS_ERR_PACKET_WRITE, ie,
                                         new String[]{msg.toString()});
        } finally {
            // This runs after the exception is built but before it leaves the method. The
            // connection is released and the listener learns of the lost message before the caller
            // sees the exception.
            if (ex != null) {
                this.releaseConnection();
                messageNotDelivered(msg, ex);
            }
        }
    }

    /**
     * Guards releaseConnection so the listener is told only once, even when both a failed send and
     * the exiting read thread release the connection.
     */
    private boolean released = false;

    private void initializeThreads() {
        readThread = new ReadThread();
        cListener.registerThreadForStart(readThread);
    }

    protected boolean closed = false;

    /**
     * Idempotent through the closed flag, so the timeout, a failed send and the read thread can
     * all call it without double-closing the streams.
     */
    protected synchronized void close() {
        if (closed)
            return;
        closed = true;

        if (Logger.isInfoEnabled(this))
            Logger.info("Closing connection", this);

        try {
            new Uninterruptible() {
                protected Object execute() throws Exception {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        if (Logger.isDebugEnabled(this))
                            Logger.debug("Exception when closing connection outputstream:" + this, e, this);
                    }

                    try {
                        // The reader is interrupted before its input stream is closed, so its loop
                        // sees the interrupt or a read failure and exits through its finally,
                        // which releases the connection.
                        if (readThread != null)
                            readThread.interruptSafe();
                        inputStream.close();
                    } catch (IOException e) {
                        if (Logger.isDebugEnabled(this))
                            Logger.debug("Exception when closing connection inputstream:" + this, e, this);
                    }
                    return null;
                }
            }.run();
        } catch (Exception e) {
            if (Logger.isErrorEnabled(this))
                Logger.error("Unexpected error closing connection", e, this);
        }
    }

    /**
     * Calls close() and remove the connection from the connection table.
     */
    protected synchronized void releaseConnection() {
        // Marks the connection released only after the listener call returns. Both methods are
        // synchronized on this connection, so a second caller waits rather than overlapping.
        if (!released) {
            this.close();
            cListener.releaseConnection(this);
            released = true;
        }
    }

    /**
     * Converts the connection to a legible string.
     */
    public String toString() {
        return "Connection [" + local + "]-[" + remote + "]";
    }

    /**
     * handshakeNotified records whether the handshake has finished at all, and handshakeComplete
     * records whether it succeeded. Both are guarded by handshakeCompleteLock, not by the monitor
     * that close and the timeout methods hold.
     */
    private boolean handshakeComplete = false;
    private boolean handshakeNotified = false;
    private Object handshakeCompleteLock = new Object();

    private void handshakeCompleted(boolean result) {
        synchronized (handshakeCompleteLock) {
            handshakeComplete = result;
            handshakeNotified = true;
            // Wakes every thread blocked in waitForHandshake, whether that is postCreate or
            // concurrent senders.
            handshakeCompleteLock.notifyAll();
        }
    }

    private void waitForHandshake() throws TransportException {
        int connType = this.getConnTypeNum();

        // The unlocked check lets senders skip the lock once the handshake has finished. The check
        // inside the lock covers a notification that lands in between.
        if (!handshakeNotified) {
            synchronized (handshakeCompleteLock) {
                try {
                    if (!handshakeNotified)
                        handshakeCompleteLock.wait(cListener.CONNECTION_HANDSHAKE_TIMEOUT);
                } catch (InterruptedException e) {
                    throw new TransportException(NetMessageCode.TRNS_CONN_WAIT_HANDSHAKE_INTERRUPTED, e,
                                                 new Object [] {new Integer(connType),
                                                               this.getAdditionalFailureInfo()});
                }
            }
        }
        // Still not notified after the wait means the read thread has not finished within the
        // limit, which is reported as a timeout.
        if (!handshakeNotified) {
            throw new TransportException(NetMessageCode.TRNS_CONN_HANDSHAKE_TIME_OUT,
                                         new Object [] {String.valueOf(cListener.CONNECTION_HANDSHAKE_TIMEOUT),
                                                        new Integer(connType),
                                                        this.getAdditionalFailureInfo()});
        }
        // Notified with false means the read thread's handshake threw, so every later send fails
        // here too.
        if (!handshakeComplete) {
            throw new TransportException(NetMessageCode.TRNS_CONN_HANDSHAKE_FAILED,
                                         new Object [] {new Integer(connType),
                                                        this.getAdditionalFailureInfo()});
        }
    }

    TransportInfo getTransportInfo() {
        return transportInfo;
    }

    private OutputStream outputStream;
    private InputStream inputStream;
    private ReadThread readThread;
    private ConnectionEventListener cListener;
    private RoxAddress local;
    private RoxAddress remote;
    private TransportInfo transportInfo;
    private int timeOutCounter;
    private String mConnType;

    private void receiveMessage(TransportMessage msg) {
        if (Logger.isDebugEnabled(this))
            Logger.debug("received Message:" + msg, this);

        resetTimeOut();

        cListener.receivedMessage(this, msg);
    }

    private void messageNotDelivered(TransportMessage msg, Exception e) {
        if (Logger.isDebugEnabled(this))
            Logger.debug("undelivered message:" + msg, e, this);

        cListener.messageNotDelivered(msg, e);
    }


    /**
     * Writes to the output stream without being interrupted.
     */
    private void writeUnInterrupted(final byte[] bytes, final int offset, final int size) throws Exception {
        new Uninterruptible() {
            protected Object execute() throws Exception {
                // Locking the stream keeps the bytes of two concurrent sends from interleaving;
                // the flush happens after the lock is released.
                synchronized (outputStream) {
                    outputStream.write(bytes, offset, size);
                }
                outputStream.flush();
                return null;
            }
        }.run();
    }


    /**
     * Carries out the connection handshake: exchanges the preliminary handshake bytes, then
     * length-prefixed handshake packets until the handshake conductor reports completion.
     */
    private void doHandshake() throws TransportException {
        HandshakeConductor handshake = cListener.getHandshaker();
        byte[] data = null;
        byte[] lengthBuf = new byte[4];
        boolean complete = false;

        // we buffer the data so that the logging if we fail occurs.
        // the buffer is only filled with data read from the stream if non complete
        // handshake is being carried out, not with the data sent over the stream.
        Vector readStrings = new Vector();

        try {
            try {
                // Both sides first send the same fixed preamble and must read back exactly the
                // same bytes. A short read or any mismatch rejects the peer before the conductor
                // runs.
                writeUnInterrupted(HandshakeConductor.PRELIM_HANDSHAKE, 0, HandshakeConductor.PRELIM_HANDSHAKE.length);
            } catch (Exception err) {
                throw new TransportException(NetMessageCode.TRNS_CONN_INVALID_HANDSHAKE_ERROR, err);
            }

            data = new byte[HandshakeConductor.PRELIM_HANDSHAKE.length];
            if (!readBytes(data, 0, data.length) ||
                !Arrays.equals(HandshakeConductor.PRELIM_HANDSHAKE, data)) {

                throw new TransportException(NetMessageCode.TRNS_CONN_INVALID_HANDSHAKE, new Object[]{toHexString(data)});
            }

            // The conductor receives null in round 0 and afterwards the last packet read from the
            // peer.
            data = null;
            int round = 0;
            while (!handshake.isHandshakeComplete()) {
                data = handshake.handshake(data, round);
                if (data != null) {
                    int length = data.length;

                    // write two packets: first the size (0xAA BB CC DD),
                    // then the handshake data.
                    writeUnInterrupted(convert(data.length, lengthBuf), 0, lengthBuf.length);

                    writeUnInterrupted(data, 0, data.length);
                }

                // The conductor is checked again because producing this round's output may have
                // completed the handshake, and then no reply is expected.
                if (!handshake.isHandshakeComplete()) {

                    if (!readBytes(lengthBuf, 0, lengthBuf.length)) {
                        throw new TransportException(NetMessageCode.TRNS_CONN_INVALID_HANDSHAKE,
                                                     new Object[]{toHexString(lengthBuf)});
                    }
                    readStrings.add(lengthBuf.clone());

                    int length = convert(lengthBuf);
                    // A prefix with its top bit set, such as 80 00 00 00, decodes to a negative
                    // int and is rejected.
                    if (length < 0)
                        throw new TransportException(NetMessageCode.TRNS_CONN_INVALID_HANDSHAKE,
                                                     new Object[]{toHexString(lengthBuf)});

                    data = readHandshakePacket(length);
                    if (data == null)
                        throw new TransportException(NetMessageCode.TRNS_CONN_INVALID_HANDSHAKE,
                                                     new Object[]{toHexString(lengthBuf)});

                    // Only the bytes received are kept, in order, so a failed handshake can log
                    // what the peer sent.
                    readStrings.add(data);
                }
                round++;
            }
            complete = true;
        } catch (TransportException te) {
            // TransportExceptions pass through unchanged, while any other failure, such as an I/O
            // error, is wrapped as a handshake error.
            throw te;
        } catch (Exception err) {
            throw new TransportException(NetMessageCode.TRNS_CONN_INVALID_HANDSHAKE_ERROR, err);
        } finally {
            if (!complete && Logger.isInfoEnabled(this))
                for (Enumeration enumeration = readStrings.elements(); enumeration.hasMoreElements();)
                    Logger.info(new String((byte[])enumeration.nextElement()), this);
        }

    }

    private static String toHexString(byte[] data) {
        // The bytes are read as a signed big-endian number, so leading zeros vanish: {0x00, 0x1F}
        // gives "1f", and {0xFF} gives "-1".
        BigInteger bi = new BigInteger(data);
        return bi.toString(16);
    }

    private static byte[] convert(int value, byte[] b) {
        b[0] = (byte)(0xFF & (value >> 24));
        b[1] = (byte)(0xFF & (value >> 16));
        b[2] = (byte)(0xFF & (value >> 8));
        b[3] = (byte)(0xFF & (value));
        return b;
    }

    /**
     * Inverse of the method above: 00 00 01 2C gives 0x12C, which is 300.
     */
    private static int convert(byte[] b) {
        return (b[0] & 0xFF) << 24
               | (b[1] & 0xFF) << 16
               | (b[2] & 0xFF) << 8
               | (b[3] & 0xFF);
    }


    /**
     * Reads a handshake packet of the given length, growing the buffer only as data arrives.
     * Returns null if the end of the stream is reached first.
     */
    private byte[] readHandshakePacket(int length) throws IOException {
        // A stated length of 10000 is read in slices of 4096, 4096 and 1808, so memory grows only
        // as bytes arrive. A length of 0 skips the loop and returns an empty array, not null.
        byte[] chunk = new byte[Math.min(length, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            if (!readBytes(chunk, 0, n))
                return null;
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private boolean readBytes(byte[] buffer, int offset, int requestBytes) throws IOException {
        int bytesRead;
        while (requestBytes > 0) {
            // A single read may return fewer bytes than requested, so the loop continues until the
            // count is met. A request of zero bytes returns true without reading.
            bytesRead = inputStream.read(buffer, offset, requestBytes);
            if (bytesRead < 0) {
                if (Logger.isDebugEnabled(this))
                    Logger.debug("End of inputStream, returning", this);
                // Returns false on end of stream even if part of the buffer has already been
                // filled.
                return false;
            }
            offset += bytesRead;
            requestBytes -= bytesRead;
        }
        return true;
    }


    /**
     * Implementation of the reading thread.  Runs in a loop and reads from inputstream, blocking on the inputstream.
     */
    private class ReadThread extends SafeThread {
        ReadThread() {
            super(Connection.this.toString() + ":Reader");
            // A daemon thread, so a reader blocked on a silent peer does not keep the JVM alive.
            setDaemon(true);
        }

        public void run() {
            try {
                boolean isHandshakeComplete = false;
                try {
                    doHandshake();
                    isHandshakeComplete = true;
                } catch (TransportException te) {
                    if (Logger.isDebugEnabled(this))
                        Logger.debug("Handshake failed:", te, this);
                    throw te;
                } finally {
                    // Runs on success, on TransportException and on any unchecked error, so
                    // waiters in waitForHandshake are always woken with the outcome.
                    handshakeCompleted(isHandshakeComplete);
                }

                if (Logger.isDebugEnabled(this))
                    Logger.debug("Handshake completed!", this);

                while (!this.interrupted()) {
                    TransportMessage msg = TransportMessage.createMessage();

                    //read in the header to start with.
                    if (!readBytes(msg.body, 0, TransportMessage.HEADER_SIZE)) {
                        if (Logger.isDebugEnabled(this))
                            Logger.debug("End of inputStream reading header, returning", this);
                        return;
                    }

                    // A header that claims more than BODY_SIZE bytes is rejected before the body
                    // read, and returning here releases the connection.
                    if (msg.getLength() > TransportMessage.BODY_SIZE) {
                        if (Logger.isErrorEnabled(this))
                            Logger.error("Protocol Violation, Aborting connection:Invalid packet length:" + msg.getLength(), this);
                        return;
                    }

                    if (!readBytes(msg.body, TransportMessage.HEADER_SIZE, msg.getLength())) {
                        if (Logger.isDebugEnabled(this))
                            Logger.debug("End of inputStream reading packet body, returning", this);
                        return;
                    }

                    receiveMessage(msg);
                }
            } catch (Exception e) {
                if (closed) {
                    if (Logger.isDebugEnabled(this))
                        Logger.debug(":Closing connection:" + Connection.this, e, this);
                } else {
                    if (Logger.isErrorEnabled(this))
                        Logger.error("Exception when reading from connection input:" + Connection.this + ":Closing connection:", e, this);
                }
            } finally {
                // Every exit from the reader, whether end of stream, a protocol violation, an
                // exception or an interrupt, releases the connection.
                Connection.this.releaseConnection();
            }
        }
    }

    synchronized void testTimeOut() {
        // The counter drops by one per call. With a range of 3 and no traffic, the values go 2, 1,
        // 0, -1, so the fourth call closes the connection.
        if (--timeOutCounter < 0) {
            if (Logger.isInfoEnabled(this))
                Logger.info("Timing out connection:" + this, this);
            this.close();
        }
    }

    private synchronized void resetTimeOut() {
        timeOutCounter = cListener.CONNECTION_TIMEOUT_TASK_RANGE;
    }

    private int getConnTypeNum() {
        // Raw connections map to 0, SSL to 2, and any other type string, including null, to 1. The
        // number appears only in handshake error arguments.
        if (ConnectionSetupAttribute.TYPE_RAW.equals(mConnType)) {
            return 0;
        } else if (ConnectionSetupAttribute.TYPE_SSL.equals(mConnType)) {
            return 2;
        }
        return 1;
    }

    public String getAdditionalFailureInfo() {
        return "";
    }
}
