package com.ellebex.rolloutexpress.resource.multipipe;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Header for data streamed to be sent on the ResourceService data channel.  Leads with 4
 * bytes that are constant for checking purposes and also for verifying whether or not
 * we're receiving this header properly.  Then there is a byte which indicates the type
 * which can be any of the following:
 * <ol>
 * <li>STREAM - the rest of this stream represents raw data in the input stream</li>
 * <li>OBJECT - the rest of this stream represents a serialized object</li>
 * <li>FINISHED - the thus stream has finished successfully.</li>
 * <li>FINISHED ERROR - the thus stream has finished with an error.</li>
 * <li>IGNORE</li>
 * </ol>
 *
 * Then there is a 10 byte encoding of a long representing the
 * number of bytes in the rest of this stream.
 *
 *
 */
public class Header
{
    static final byte STREAM_TYPE = 0;
    static final byte OBJECT_TYPE = 1;
    static final byte SENDER_FINISHED = 2;
    static final byte SENDER_FINISHED_ERROR = 3;
    static final byte IGNORE = 4;

    private byte mType;
    private long mNumBytes;

    public Header(byte inType,
                  long inNumBytes)
    {
        mType = inType;
        mNumBytes = inNumBytes;
    }

    /**
     * Get the type of the stream.
     *
     * @return the type of stream.
     */
    public byte getType()
    {
        return mType;
    }

    /**
     * Get the number of bytes that should follow in this stream
     *
     * @return the number of bytes that should follow in this stream
     */
    public long getLength()
    {
        return mNumBytes;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Generation of stream headers.                                                    //
    //////////////////////////////////////////////////////////////////////////////////////

    private final static byte[] HEADER_CHECK = new byte[] {'*', '*', '*', '*'};

    /**
     * Get the total number of bytes required by the header
     *
     * @return the total number of bytes required by the header
     */
    private static int getHeaderByteLength()
    {
        return HEADER_CHECK.length + 1 + 10;  // The 1 + 10 is a byte + 10 bytes for long
    }

    /**
     * Encode the proper headers for the given type of stream.
     *
     * @param inType
     * @param inNumBytes the number of bytes that will follow on this stream
     * @return the InputStream representing the header
     */
    static InputStream encode(byte inType,
                              long inNumBytes)
    {
        byte[] theBytes = new byte[getHeaderByteLength()];

        // Add the header check stuff at the beginning.
        System.arraycopy(HEADER_CHECK, 0, theBytes, 0, HEADER_CHECK.length);

        // Write the type byte
        theBytes[HEADER_CHECK.length] = inType;

        // Now move 7 bits at a time into the rest of the array.
        int theIdx = HEADER_CHECK.length + 1;
        long theLong = inNumBytes;
        long the7BitMask = 0x000000000000007FL;
        for(int i = 0; i < 10; i++)
        {
            theBytes[theIdx++] = (byte)(theLong & the7BitMask);
            theLong = theLong >> 7;
        }

        return new ByteArrayInputStream(theBytes);
    }

    /**
     * Decode the incoming stream to create the needed header object
     *
     * @param inStream
     * @return the Header created by this stream
     * @throws ResourceException if there is some problem with the incoming header.
     */
    public static Header decode(InputStream inStream)
        throws ResourceException
    {
        // First read the header into a byte array
        int theHeaderByteLength = getHeaderByteLength();
        byte[] theHeaderBytes = new byte[theHeaderByteLength];
        int theTotalBytesRead = 0;
        while(theTotalBytesRead < theHeaderByteLength)
        {
            try
            {
                int theNumBytesRead =
                    inStream.read(theHeaderBytes,
                                  theTotalBytesRead,
                                  theHeaderByteLength-theTotalBytesRead);
                if(theNumBytesRead == -1)
                {
                    break;
                }
                else
                {
                    theTotalBytesRead += theNumBytesRead;
                }
            }
            catch(IOException e)
            {
                throw new ResourceException(e);
            }
        }

        // Make sure that we read the entire header.
        if(theTotalBytesRead < theHeaderByteLength)
        {
            throw new ResourceException("rsrc.msg0396");
        }

        // Check the header bytes
        for(int i = 0; i < HEADER_CHECK.length; i++)
        {
            if(theHeaderBytes[i] != HEADER_CHECK[i])
            {
                throw new ResourceException("rsrc.msg0397");
            }
        }

        // Find the type of the newly arriving stream, and create a Header object with it.
        byte theType = theHeaderBytes[HEADER_CHECK.length];
        switch(theType)
        {
        case STREAM_TYPE:
        case OBJECT_TYPE:
        case SENDER_FINISHED:
        case SENDER_FINISHED_ERROR:
        case IGNORE:
        {
            long theByteLength = 0;
            final int NUM_BITS_PER_BYTE = 7;
            int theIdx = HEADER_CHECK.length + 1;
            for(int i = 0; i < 10; i++)
            {
                theByteLength |=
                    (((long)theHeaderBytes[theIdx++]) << (i*NUM_BITS_PER_BYTE));
            }
            if(theByteLength < 0)
            {
                throw new ResourceException("rsrc.msg0399");
            }
            else
            {
                return new Header(theType, theByteLength);
            }
        }
        default:
            throw new ResourceException("rsrc.msg0398");
        }
    }
}
