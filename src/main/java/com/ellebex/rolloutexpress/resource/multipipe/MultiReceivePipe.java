package com.ellebex.rolloutexpress.resource.multipipe;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCUtils;
import com.ellebex.rolloutexpress.resource.FileMover;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.Sequence;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Abstract class combining streams and objects into a single pipe which can then be used
 * to transfer objects easily.
 *
 * The one danger on this class is that, especially in a FileMover, way too much data can
 * be read in at once, potentially derailing how many data channels are required, and the
 * checks put into place for flow control.  If any non-synchronous processing is being
 * performed on this incoming data, subclasses must report the progress to the FileMover
 * directly in order for throttling to work properly.
 *
 * @see com.ellebex.rolloutexpress.resource.multipipe.MultiSendPipe
 *
 *
 */
public abstract class MultiReceivePipe
    implements Messages
{
    private String mName;
    private FileMover mFileMover;
    private DataId mDataId;
    private PipedInputStream mPipeInStream;
    private PipedOutputStream mPipeOutStream;
    private ReadThread mReadThread;


    //////////////////////////////////////////////////////////////////////////////////////
    // Methods that must be overridden in subclasses.                                   //
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Process an input stream of the given length.
     * <p>
     * If an exception is thrown from this method then the file mover control session
     * will be torn down.
     *
     * @param inStream the stream of data to process.
     * @param inNumBytes the number of bytes available via <tt>inStream</tt> to be read.
     * @throws ResourceException if there is a problem processing this stream.
     */
    public void processStream(InputStream inStream, long inNumBytes)
        throws ResourceException
    {
        throw new ResourceException("rsrc.msg0400");
    }

    /**
     * Process the given object.
     * <p>
     * If an exception is thrown from this method then the file mover control session
     * will be torn down.
     *
     * @param inObject the object to be processed.
     * @throws ResourceException if there is a problem processing this object.
     */
    public void processObject(Object inObject)
        throws ResourceException
    {
        throw new ResourceException("rsrc.msg0401");
    }

    /**
     * @return whether this pipe is still reading data.
     */
    public boolean isReadingData()
    {
        return mReadingData;
    }

    /**
     * @return the problem that stopped reading, or null if there was none.
     */
    public Throwable isErr()
    {
        return mThrowable;
    }

    /**
     * Report to the sender that processing was successfully completed.  Control over the
     * pipe is returned to the user at this time.
     *
     * @throws ResourceException if there was a problem processing the information on the
     *      old pipe.
     */
    public abstract void senderFinished()
        throws ResourceException;

    /**
     * Handle any problems encountered by the sender of information into this pipe by
     * whatever means necessary.  Control over the pipe is returned to the user at this
     * time.
     *
     * @param inException the exception thrown by the sender.
     */
    public abstract void senderFinishedWithError(CommandException inException)
        throws ResourceException;

    //////////////////////////////////////////////////////////////////////////////////////
    // Close management and error handling                                              //
    //////////////////////////////////////////////////////////////////////////////////////

    /** For indicating whether we're still reading data. */
    private volatile boolean mReadingData = true;

    /** Any exception that occurred in the ReadThread, null if nothing happened */
    private Throwable mThrowable = null;

    /** Internal flag for whether it's ok to close pipes initially. */
    private boolean mReallyClosePipes = false;

    /**
     * Create a new MultiReceivePipe with the given name for identification and sending
     * to the FileMover.
     *
     * @param inName the name of this pipe.
     * @param inFileMover the FileMover receiving data from this pipe.
     * @throws ResourceException if there was a problem creating the new data pipe.
     */
    public MultiReceivePipe(String inName,
                            FileMover inFileMover)
        throws ResourceException
    {
        mName = inName;
        mFileMover = inFileMover;

        // Create the pipe and start the FileMover
        try
        {
            mPipeInStream = new PipedInputStream();
            mPipeOutStream = new PipedOutputStream(mPipeInStream) {
                public void close() throws IOException
                {
                    if(mReallyClosePipes)
                    {
                        super.close();
                    }
                }
            };
            mDataId = mFileMover.registerOutStream(mPipeOutStream);
            mReadThread = new ReadThread(inName);
            mReadThread.start();
        }
        catch (IOException e)
        {
            close();
            throw new ResourceException(e);
        }
    }

    /**
     * Get this Input pipe's {@link DataId}.
     *
     * @return this Input pipe's {@link DataId}.
     */
    public DataId getDataId()
    {
        return mDataId;
    }

    /**
     * Close any classes closable by this one.
     */
    public void close()
    {
        mReadingData = false;
        mReallyClosePipes = true;

        if(mReadThread != null)
        {
            mReadThread.closeThread();
            mReadThread = null;
        }
        if (mDataId != null) {
            mFileMover.removeOutStream(mDataId);
            mDataId = null;
        }
        try
        {
            if(mPipeOutStream != null)
            {
                mPipeOutStream.close();
                mPipeOutStream = null;
            }
            if(mPipeInStream != null)
            {
                mPipeInStream.close();
                mPipeInStream = null;
            }
        }
        catch(Throwable t)
        {
            if (Logger.isWarnEnabled(this))
            {
                Logger.warn(ROXMessageManager.messageAsString("rsrc.PROBLEM_CLOSING_STREAM"), t, this);
            }
        }
    }



    private class ReadThread extends SafeThread
    {
        public ReadThread(String inName)
        {
            super("MultiReceivePipe.ReadThread" + ((inName != null) ? (": " + inName) : ""));
        }

        public void run()
        {
            try
            {
                while(mReadingData)
                {
                    Header theHeader = Header.decode(mPipeInStream);
                    switch(theHeader.getType())
                    {
                    case Header.STREAM_TYPE:
                        MultiReceivePipe.this.handleStream(theHeader);
                        break;
                    case Header.OBJECT_TYPE:
                        MultiReceivePipe.this.handleObject(theHeader);
                        break;
                    case Header.SENDER_FINISHED:
                        MultiReceivePipe.this.handleFinished();
                        break;
                    case Header.SENDER_FINISHED_ERROR:
                        MultiReceivePipe.this.handleFinishedErr(theHeader);
                        break;
                    default:
                        if (Logger.isWarnEnabled(this))
                        {
                            Logger.warn(
                                ROXMessageManager.messageAsString("rsrc.UNKNOWN_TYPE",
                                                new Object[]{new Byte(theHeader.getType())}),
                                this);
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                mReadingData = false;
                mThrowable = e;
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error(ROXMessageManager.messageAsString("rsrc.RUN_EXCEPTION_CAUGHT"), e, this);
                }
            }
            finally
            {
                MultiReceivePipe.this.close();
            }
        }

        public void closeThread()
        {
            mReadingData = false;
        }
    }

    private void handleStream(Header inHeader)
    {
        try
        {
            long theLength = inHeader.getLength();

            // Now set up the stream segment for the incoming data.
            StreamInSegment theStreamSegment =
                new StreamInSegment(mPipeInStream,
                                    theLength,
                                    2);
            try
            {
                processStream(theStreamSegment, theLength);
            }
            finally
            {
                try
                {
                    theStreamSegment.close();
                }
                catch(IOException e)
                {
                    throw new ResourceException(e);
                }
            }
        }
        catch (ResourceException e)
        {
            mReadingData = false;
            mThrowable = e;
            if (Logger.isWarnEnabled(this))
            {
                Logger.warn(ROXMessageManager.messageAsString("rsrc.PIPED_STREAM_ERROR"), e, this);
            }
        }
    }

    private void handleObject(Header inHeader)
    {
        boolean didSucceed = false;
        try
        {
            final StreamInSegment theStreamSegment =
                new StreamInSegment(mPipeInStream,
                                    inHeader.getLength(),
                                    2);
            boolean processObjSuccess = false;
            try
            {
                ObjectInputStream theObjectInStream = new ObjectInputStream(theStreamSegment);
                theObjectInStream.setObjectInputFilter(RPCUtils.CLASS_FILTER);
                Object theObject = theObjectInStream.readObject();

                try
                {
                    processObject(theObject);
                    processObjSuccess = true;
                }
                catch(ClassCastException e)
                {
                    throw new ResourceException(e);
                }
            }
            finally
            {
                new Sequence(processObjSuccess)
                {
                    public void populateActions()
                        throws Exception
                    {
                        addAction(new Sequence.Action()
                        {
                            public void exec()
                                throws IOException
                            {
                                theStreamSegment.close();
                            }
                        });
                    }
                }.exec();
            }
            didSucceed = true;
        }
        catch (Throwable t)
        {
            mThrowable = t;
            if (Logger.isWarnEnabled(this))
            {
                Logger.warn(ROXMessageManager.messageAsString("rsrc.PIPED_OBJECT_ERROR"), t, this);
            }
        }
        if(!didSucceed)
        {
            mReadingData = false;
        }
    }

    private void handleFinished()
    {
        try
        {
            senderFinished();
        }
        catch(ResourceException e)
        {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error(ROXMessageManager.messageAsString("rsrc.SENDERFINISHED_ERROR"), e, this);
            }
        }
        finally
        {
            close();
        }
    }

    private void handleFinishedErr(Header inHeader)
    {
        CommandException theSenderCommandException = null;
        try
        {
            StreamInSegment theStreamSegment =
                    new StreamInSegment(mPipeInStream,
                            inHeader.getLength(),
                            2);
            ObjectInputStream theObjectInStream = null;
            try
            {
                theObjectInStream = new ObjectInputStream(theStreamSegment);
                theObjectInStream.setObjectInputFilter(RPCUtils.CLASS_FILTER);
                theSenderCommandException =
                    (CommandException)theObjectInStream.readObject();
            }
            finally
            {
                if(theObjectInStream != null)
                {
                    theObjectInStream.close();
                }
            }
        }
        catch(Exception e)
        {
            mThrowable = e;
            if (Logger.isErrorEnabled(this))
            {
                Logger.error(ROXMessageManager.messageAsString("rsrc.OTHER_SIDE_ERROR"),
                             e,
                             this);
            }
            try
            {
                senderFinishedWithError(theSenderCommandException != null
                                        ? theSenderCommandException : new ResourceException(e));
            }
            catch(ResourceException e1)
            {
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error(ROXMessageManager.messageAsString("rsrc.SENDERFINISHED_ERROR"), e1, this);
                }
            }
            finally
            {
                close();
            }
            return;
        }
        catch(Throwable e)
        {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error(ROXMessageManager.messageAsString("rsrc.OTHER_SIDE_ERROR"),
                             theSenderCommandException,
                             this);
            }
            try
            {
                senderFinishedWithError(theSenderCommandException);
            }
            catch(ResourceException ignored1) { }
            finally
            {
                close();
            }
            throw e;
        }
        if (Logger.isErrorEnabled(this))
        {
            Logger.error(ROXMessageManager.messageAsString("rsrc.OTHER_SIDE_ERROR"),
                         theSenderCommandException,
                         this);
        }
        try
        {
            senderFinishedWithError(theSenderCommandException);
        }
        catch(ResourceException e)
        {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error(ROXMessageManager.messageAsString("rsrc.SENDERFINISHED_ERROR"), e, this);
            }
        }
        finally
        {
            close();
        }
    }
}
