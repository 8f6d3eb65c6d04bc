package com.ellebex.rolloutexpress.resource.multipipe;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is a wrapper for an InputStream to limit the number of bytes
 * which can be read from and to intercept close calls.
 */
public class StreamInSegment
    extends InputStream
    implements Messages
{

    /** The number of bytes left in the stream */
    private long mNumBytesRemaining;

    /** Actual stream to pull data from */
    private InputStream mParentStream;

    /** What behavior to use when closing the parent.  Constants
     * are defined in {@link ParentStreamHandling} */
    private int mParentCloseBehavior;


    /**
     * See constructor with closeBehavior for more details.
     */
    public StreamInSegment(InputStream inParentStream,
                           long inNumBytes)
    {
        // By default the parent stays open but any unread part of the segment is drained on close.
        this(inParentStream, inNumBytes, ParentStreamHandling.LEAVE_OPEN_AND_FORCE_CONSUMPTION);
    }

    /**
     * A wrapper stream which truncates the number of bytes which can be
     * passed through from the parent stream.
     *
     * @param inParentStream the stream to truncate
     *
     * @param inNumBytes the number of bytes the returned stream should have
     *
     * @param inParentCloseBehavior the behavior to use in handling
     * close calls to this StreamInSegment wrapper and the parent stream
     * this wrapper is wrapping.  Valid values are defined in {@link
     * ParentStreamHandling}
     */
    public StreamInSegment(InputStream inParentStream,
                           long inNumBytes,
                           int inParentCloseBehavior)
    {
        mParentStream        = inParentStream;
        mNumBytesRemaining   = inNumBytes;
        mParentCloseBehavior = inParentCloseBehavior;
    }


    //////////////////////////////////////////////////////////////////////////
    //
    // Methods implementing an InputStream
    //
    //////////////////////////////////////////////////////////////////////////


    /**
     * Overrides method of superclass to return an accurate number for
     * the bytes available.
     */
    public int available()
        throws IOException
    {
        int theNumAvailable = mParentStream.available();
        // Never reports bytes past the segment end; the cast only happens when the remaining count
        // is smaller than an int value.
        if (theNumAvailable > mNumBytesRemaining) {
            return (int)mNumBytesRemaining;
        } else {
            return theNumAvailable;
        }
    }

    public int read()
        throws IOException
    {
        // At the segment limit the parent is not touched, so its following bytes stay for the next
        // reader.
        if (mNumBytesRemaining <= 0) {
            return -1;
        }
        int theReadInt =  mParentStream.read();
        // End of the parent stream does not reduce the remaining count.
        if (theReadInt != -1) {
            mNumBytesRemaining -= 1;
        }
        return theReadInt;
    }


    public int read(byte[] b, int off, int len)
        throws IOException
    {
        if (mNumBytesRemaining <= 0) {
            return -1;
        }
        // Clamps the request so one read never crosses the segment boundary, e.g. len 8192 with
        // 100 remaining reads at most 100.
        if (len > mNumBytesRemaining) {
            len = (int)mNumBytesRemaining;
        }
        int theNumRead = mParentStream.read(b, off, len);
        // A result of 0 or -1 leaves the count unchanged.
        if (theNumRead > 0) {
            mNumBytesRemaining -= theNumRead;
        }
        return theNumRead;
    }

    /**
     * Overridden to honor close behavior
     */
    public void close()
        throws IOException
    {
        // An unknown behavior value is only caught here, by the IllegalStateException below, since
        // the constructor does not check it.
        if (mParentCloseBehavior == ParentStreamHandling.CLOSE) {
            mParentStream.close();

        } else if (mParentCloseBehavior == ParentStreamHandling.LEAVE_OPEN_AND_FORCE_CONSUMPTION) {
            // Reads and discards the rest of the segment so the parent ends up at the next
            // segment's first byte, e.g. 20000 remaining takes reads of 8192, 8192 and 3616 if
            // each is filled.
            if (mNumBytesRemaining > 0) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn(ROXMessageManager.messageAsString
                                ("rsrc.INCOMPLETE_STREAM"), this);
                }

                byte[] theBytes = new byte[8192];
                while (mNumBytesRemaining > 0) {
                    int theNumToRead = theBytes.length;
                    if (theNumToRead > mNumBytesRemaining) {
                        theNumToRead = (int)mNumBytesRemaining;
                    }
                    int theNumRead =
                        mParentStream.read(theBytes, 0, theNumToRead);
                    // The parent ended before the segment did; the count is left at what was still
                    // missing.
                    if (theNumRead < 0) {
                        throw new IOException
                            (ROXMessageManager.messageAsString
                             ("rsrc.CANNOT_RESCUE_STREAM"));
                    }
                    mNumBytesRemaining -= theNumRead;
                }
            }

        } else if (mParentCloseBehavior == ParentStreamHandling.LEAVE_OPEN) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Leaving parent stream open and unconsumed...", this);
            }
        } else {
            // close behavior must be invalid
            throw new IllegalStateException("Unexpected value");
        }

        super.close();

    }


    /**
     * Defines allowed behaviors for closing the parent wrapped stream.
     */
    public static interface ParentStreamHandling {

        /** Wrapped stream will be closed. */
        static final int CLOSE = 0;

        /** Parent stream will not be immediately closed but forced to have all
         * data pulled out of it. */
        static final int LEAVE_OPEN_AND_FORCE_CONSUMPTION = 1;

        /** Parent stream will NOT be closed and the receiver of LEAVE_OPEN
         *  indicates that the parent stream will be fully consumed by other
         *  means. */
        static final int LEAVE_OPEN = 2;
    }
}
