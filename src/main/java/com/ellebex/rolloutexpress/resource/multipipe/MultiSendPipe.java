package com.ellebex.rolloutexpress.resource.multipipe;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.resource.FileMover;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.SequenceInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * This is a mechanism for sending multiple message/streams over a single
 * connection (using multiple threads.)  {@link #addObject} and
 * {@link #addStream} can be called to send multiple pieces of data
 * concurrently over the connection.  {@link #flush()} stops adding to the
 * current sequence of streams, so later data goes out in a new one.
 * {@link #finish} sends an end marker and waits until the last byte has been
 * handed off.  After calling finish, this pipe is closed and can't
 * be reused.
 */
public class MultiSendPipe implements Messages {
    /**
     * Used by sender and receiver to identify this pipe when logging.
     */
    private String mName;

    /**
     * Stream of input streams (including object data) to send out.
     */
    private InputStreamQueue mInputStreamQueue;

    /**
     * Indicates weather or not {@link #finish} has been called.
     */
    private boolean mFinished = false;

    /**
     * Sequences together input streams from {@link #mInputStreamQueue}
     */
    private SequenceInputStream mSeqInStream;

    /**
     * Thread to send streams out embedded in {@link #mSeqInStream}
     */
    private SendThread mSendThread;

    /**
     * Used to push out streams on the {@link #mSendThread} thread.
     */
    private FileMover mFileMover;

    /**
     * A single instance of this "perpetually-empty" input stream
     * to be used when we have no other stream to hand out from the
     * {@link SequenceInputStream}.  The streams which are used from
     * {@link #mSeqInStream} are atually from {@link #mInputStreamQueue} (this
     * just prevents the seq stream from closing when it runs out.)
     */
    private static final InputStream mPerpetuallyEmptyStream = new InputStream() {
        // Always at end of data, so SequenceInputStream moves straight on to the next element,
        // which blocks in nextElement until more data is added or the queue is detached.
        public int read() {
            return -1;
        }
    };


    /**
     * List of input streams to be included in {@link #mSeqInStream}.
     */
    private class InputStreamQueue implements Enumeration {

        /** Indicates that no more additions will be made to the stream. */
        private boolean mDetached = false;

        /** Indicates that the last byte from this stream has been handed out to
            the SequenceInputStream */
        private boolean mLastByteRead = false;

        /** A list of components in the queue **/
        private LinkedList mStreamList = new LinkedList();

        /**
         * Add a stream to the queue.  After a call to detach, the stream is
         * inserted before the final end marker.
         */
        public void add(InputStream inStream)
            throws ResourceException {

            synchronized (MultiSendPipe.this) {
                if (this.mDetached) {
                    // After detach the end marker is the last element, so an empty list means the
                    // marker has already been handed out and nothing can go before it.
                    if (mStreamList.size() == 0) {
                        // cannot insert to before first element if there is
                        // no first element
                        MiscUtils.throwUPE(1340484);
                    }

                    // Insert just before the last element in the list.  This is
                    // to allow a dettached stream to be added to.
                    mStreamList.add(mStreamList.size()-1, inStream);
                    MultiSendPipe.this.notifyAll();

                } else {
                    mStreamList.add(inStream);
                    MultiSendPipe.this.notifyAll();
                }
            }
        }



        //////////////////////////////////////////////////////////////////////
        // Part of Enumeration implementation

        public boolean hasMoreElements() {
            synchronized (MultiSendPipe.this) {
                // An empty queue that is not detached still reports more elements, because
                // nextElement waits for new data instead of ending the sequence.
                return (mStreamList.size() != 0  || !this.mDetached);
            }
        }

        public Object nextElement() {
            synchronized (MultiSendPipe.this) {
                if (mStreamList.size() == 0) {
                    if (this.mDetached) {
                        throw new NoSuchElementException();
                    }
                    try {
                        // Waits only once; after any wake-up, including an interrupt or a wake-up
                        // with nothing added, the empty stream below is returned and
                        // SequenceInputStream asks again.
                        MultiSendPipe.this.wait();
                    }
                    catch (InterruptedException e) {
                        if (Logger.isWarnEnabled(InputStreamQueue.this))
                            Logger.warn("Wait interrupted, ignoring...", this);
                    }
                }

                // Handing out the empty stream instead of null or an exception keeps the sequence
                // open while nothing is queued.
                return ((mStreamList.size() != 0) ?
                        mStreamList.remove(0) :
                        MultiSendPipe.mPerpetuallyEmptyStream);
            }
        }


        ////////////// Stream Adding specific stuff //////////////////////////

        /**
         * Indicates weather a new stream can be added to this one.
         */
        public boolean isAcceptingStreams() {
            synchronized (MultiSendPipe.this) {
                // A detached queue still takes streams until its end marker is removed; after that
                // a new sequence stream must be created.
                return (!this.mDetached  || mStreamList.size() != 0);
            }
        }

        /**
         * After this method is called, the iteration of this object will
         * terminate (e.g. no longer have more elements) once it runs out of
         * istreams, and isAcceptingStreams will return false from then on.
         */
        public void detach() {
            synchronized (MultiSendPipe.this) {
                if (!this.mDetached) {
                    this.mDetached = true;
                    MultiSendPipe.this.notifyAll();

                    // add an empty input stream at the end of this one
                    // that gets recognized as the last stream added
                    mStreamList.add(new InputStream() {
                        public int read() {
                            synchronized (MultiSendPipe.this) {
                                mLastByteRead = true;
                                MultiSendPipe.this.notifyAll();
                            }
                            return -1;
                        }

                        public void close()
                            throws IOException {
                            synchronized (MultiSendPipe.this) {
                                mLastByteRead = true;
                                MultiSendPipe.this.notifyAll();
                            }
                            super.close();
                        }
                    });
                    MultiSendPipe.this.notifyAll();
                }
            }
        }

        /**
         * Returns true once the final end marker stream has been read from
         * or closed.
         */
        public boolean handedOffLastByte() {
            return this.mLastByteRead;
        }
    }



    /**
     * Setup the needed streams and threads to hold data as it comes out from
     * add and retreive it ready to send it out over the network.
     */
    public MultiSendPipe(String inName,
                         FileMover inFileMover,
                         RoxAddress inReceiverAddress,
                         DataId    inReceiverDataId)
        throws ResourceException {
        mName = inName;
        mFileMover = inFileMover;
        // The queue and sequence stream must exist before the send thread starts, because run()
        // reads mSeqInStream right away.
        createNewSequenceStream();

        mSendThread =
            new SendThread(inName, inReceiverAddress, inReceiverDataId);
        mSendThread.start();
    }

    private void createNewSequenceStream()
        throws ResourceException {
        synchronized (MultiSendPipe.this) {
            this.mInputStreamQueue = new InputStreamQueue();
            // SequenceInputStream asks for its first element in its constructor; this seed stream
            // keeps that call from waiting while the lock is held.
            this.mInputStreamQueue.add(mPerpetuallyEmptyStream);
            this.mSeqInStream =
                new SequenceInputStream(this.mInputStreamQueue);

            // notify anyone waiting for a new stream or for the
            // previous stream to close
            MultiSendPipe.this.notifyAll();
        }
    }


    /**
     * Formed by {@link #MultiSendPipe} to manage the getting of data from
     * {@link #mSeqInStream} and pushing it over a connection when possible.
     */
    private class SendThread extends SafeThread {

        /**
         * The address of the receiver (needed to create a connection.)
         */
        private RoxAddress mReceiverAddress;
        private String mName;
        private DataId mReceiverDataId;

        public SendThread(String inName,
                          RoxAddress inReceiverAddress,
                          DataId    inReceiverDataId) {
            // A null name gives a thread name with no suffix.
            super("MultiSendPipe.SendThread" + ((inName != null) ?
                                                (": " + inName) :
                                                ""));
            mName = inName;
            mReceiverAddress = inReceiverAddress;
            mReceiverDataId = inReceiverDataId;
        }


        public void run() {
            try {
                SequenceInputStream thePrevSeqInStream = null;
                while (true) {
                    boolean doNextDataPush = false;
                    synchronized (MultiSendPipe.this) {
                        // Each new sequence stream is seen by identity and pushed once; the same
                        // stream is never pushed twice.
                        if (MultiSendPipe.this.mSeqInStream !=
                            thePrevSeqInStream)
                            doNextDataPush = true;
                        else {
                            // Exits only when finished and the end marker has been handed off;
                            // until then it waits for a notify from an add, detach or new
                            // sequence.
                            if (!MultiSendPipe.this.mFinished ||
                                !(MultiSendPipe.this.mInputStreamQueue.handedOffLastByte()))
                                MultiSendPipe.this.wait();
                            else
                                return;
                        }
                    }

                    if (doNextDataPush) {
                        thePrevSeqInStream = MultiSendPipe.this.mSeqInStream;
                        // Each sequence stream goes out under the next data id, starting from the
                        // id given to the constructor.
                        mReceiverDataId =
                            FileMover.getNextFTMNonDifferentDataId(mReceiverDataId);
                        // Runs outside the lock so adders and nextElement can take the monitor
                        // while this push reads the stream.
                        MultiSendPipe.this.mFileMover.pushDataId
                            (MultiSendPipe.this.mSeqInStream,
                             mReceiverDataId, mReceiverAddress);
                    }
                }
            }
            catch (Throwable t) {
                if (Logger.isErrorEnabled(this))
                    Logger.error(ROXMessageManager.messageAsString("rsrc.MSP_RUN_EXC_CAUGHT"), t, this);
            }
            finally {
                try {
                    // Any exit, normal or by exception, closes the pipe, so later adds fail with
                    // DATA_CONNECTION_CLOSED.
                    MultiSendPipe.this.close();
                } catch (ResourceException e) {
                    if (Logger.isErrorEnabled(this))
                        Logger.warn(ROXMessageManager.messageAsString("rsrc.SEND_PIPE_CLOSE_ERROR"), e, this);
                }
            }
        }
    }


    /**
     * Serialize the given object.
     */
    private byte[] serializeObject(Serializable inObject)
        throws ResourceException{
        ByteArrayOutputStream theByteOutStream =
            new ByteArrayOutputStream();
        try {
            ObjectOutputStream theObjectOutStream =
                new ObjectOutputStream(theByteOutStream);
            theObjectOutStream.writeObject(inObject);
            theObjectOutStream.close();
        }
        catch (IOException e) {
            throw new ResourceException(e);
        }
        return theByteOutStream.toByteArray();
    }


    /**
     * Adds an object to be sent through this stream.  This method is asychronous
     * so the object will not be sent through the connection until the
     * send thread decides to it.
     */
    public void addObject(Serializable inObject)
        throws ResourceException {

        // Serialized before the lock is taken, so a slow writeObject does not block other threads.
        byte[] theSerializedBytes = serializeObject(inObject);
        InputStream theSerializedStream =
            new ByteArrayInputStream(theSerializedBytes);

        synchronized (MultiSendPipe.this) {
            if (MultiSendPipe.this.mFinished) {
                throw new ResourceException("rsrc.DATA_CONNECTION_CLOSED");
            }

            // May replace mInputStreamQueue and mSeqInStream if the current queue has detached and
            // drained.
            prepareStreamQueue();


            // The header and payload are added under one lock, so no other data can come between
            // them; type 1 carries the byte count of the serialized object.
            this.mInputStreamQueue.add(Header.encode((byte)1,
                                                     theSerializedBytes.length));
            this.mInputStreamQueue.add(theSerializedStream);
        }
    }


    /**
     * Adds a stream to be sent through this pipe.  This method is asynchronous.
     * If inNumBytes is not positive, the given inStream is closed and
     * nothing is sent.
     */
    public void addStream(InputStream inStream,
                          long inNumBytes)
        throws ResourceException {

        // A zero or negative count sends nothing and closes the stream, even after finish has been
        // called.
        if (inNumBytes <= 0) {
            try {
                inStream.close();
            } catch (IOException e) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn(ROXMessageManager.messageAsString("rsrc.EXCEPTION_CLOSING_STREAM"), e, this);
                }
            }
            return;
        }

        synchronized (MultiSendPipe.this) {
            if (MultiSendPipe.this.mFinished) {
                throw new ResourceException("rsrc.DATA_CONNECTION_CLOSED");
            }

            prepareStreamQueue();

            // Type 0 header carrying the caller's byte count, queued directly ahead of the stream.
            this.mInputStreamQueue.add(Header.encode((byte)0,
                                                     inNumBytes));
            this.mInputStreamQueue.add(inStream);
        }
    }



    /**
     * Detaches the current stream queue so that it ends once its data runs
     * out; objects and streams added later go into a new sequence stream.
     */
    public void flush()
        throws ResourceException {
        synchronized (MultiSendPipe.this) {
            if (MultiSendPipe.this.mFinished) {
                throw new ResourceException("rsrc.DATA_CONNECTION_CLOSED");
            }
            // Detach ends this sequence once it drains; the next add then starts a new sequence
            // stream, which the send thread pushes under a new data id.
            this.mInputStreamQueue.detach();
        }
    }

    /**
     * This method ensures that the current {@link MultiSendPipe.InputStreamQueue}
     * wrapping up a new SequenceInputStream is setup to accept further streams.
     */
    private void prepareStreamQueue()
        throws ResourceException {
        synchronized (MultiSendPipe.this) {
            if (MultiSendPipe.this.mFinished) {
                // this shouldnt happen since other code should be
                // checking first.
                MiscUtils.throwUPE(1340485);
            }

            if (!this.mInputStreamQueue.isAcceptingStreams()) {
                createNewSequenceStream();
            }
        }
    }

    /**
     * Sends the end marker and waits until the last byte has been handed
     * off to the sequence stream.<p>
     *
     * See {@link #finishErr} for the error case.
     */
    public void finish()
        throws ResourceException {

        synchronized (MultiSendPipe.this) {
            // A second finish, or a finish after finishErr or close, returns at once.
            if (MultiSendPipe.this.mFinished) return;

            try {
                prepareStreamQueue();
                this.mInputStreamQueue.add(Header.encode((byte)2,0));
                this.mInputStreamQueue.detach();
            }
            finally {
                // Marked finished even if queuing the end header fails, so later adds are refused.
                MultiSendPipe.this.mFinished = true;
                MultiSendPipe.this.notifyAll();
            }

            // Blocks until the end marker is read or closed on the send side; an interrupt becomes
            // a ResourceException.
            while (!this.mInputStreamQueue.handedOffLastByte()) {
                try {
                    MultiSendPipe.this.wait();
                } catch (InterruptedException e) {
                    throw new ResourceException(e);
                }
            }
        }
    }


    /**
     * Lets the receiver know that an error has occured and sends the
     * causing exception along.
     */
    public void finishErr(CommandException inException)
        throws ResourceException {
        // we're not going to worry about concurrency
        // problems from serialization, mutating the object while its
        // being written 'should' be ok this time.

        byte[] theSerializedBytes = serializeObject(inException);
        InputStream theSerializedStream =
            new ByteArrayInputStream(theSerializedBytes);

        synchronized (MultiSendPipe.this) {
            if (MultiSendPipe.this.mFinished) return;
            try {
                prepareStreamQueue();
                this.mInputStreamQueue.add(Header.encode((byte)3,
                                                         theSerializedBytes.length));
                this.mInputStreamQueue.add(theSerializedStream);
                this.mInputStreamQueue.detach();
            }
            finally {
                MultiSendPipe.this.mFinished = true;
                MultiSendPipe.this.notifyAll();
            }

            long theStart = System.currentTimeMillis();
            // Waits at most about 5 s, polling every 250 ms, then returns even if the end marker
            // has not been handed off.
            while ((System.currentTimeMillis() - theStart) < (5 * 1000) &&    //wait no more than 5 seconds
                   !this.mInputStreamQueue.handedOffLastByte()) {
                try {
                    MultiSendPipe.this.wait(250);
                } catch (InterruptedException e) {
                    throw new ResourceException(e);
                }
            }
        }
    }


    public void close()
        throws ResourceException {

        synchronized (MultiSendPipe.this) {
            if (this.mInputStreamQueue != null)
                this.mInputStreamQueue.detach();
            this.mFinished = true;
            MultiSendPipe.this.notifyAll();
        }

        try {
            // Done outside the lock after detach, so closing the sequence runs through the
            // remaining elements without blocking in nextElement, and closing the end marker sets
            // mLastByteRead.
            this.mSeqInStream.close();
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    /**
     * Printable version of this pipe.
     */
    public String toString() {
        return this.mName;
    }
}
