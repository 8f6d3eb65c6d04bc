package com.ellebex.rolloutexpress.resource.compression;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * A InputStream which wraps another InputStream which has compressed
 * data in it and allows the caller to read the uncompressed data from this stream.
 */
public class DecompressionInputStream extends InputStream {
    /** The stream to wrap. */
    private InputStream mInputStream;
    
    /** Used to decompress the data as it's read in. */
    private Inflater mInflater;
    
    /** Set to true when we find the end of the file. */
    private boolean mInputFinished = false;
    
    /** Buffer used when reading from the input steam. */
    private byte[] mBytesIn;
    
    /** This is the number of bytes we read from the input stream into
     *  mBytesIn. This will be -1 if we run into the end of the file. */
    private int mNumBytesIn;
    
    /** Buffer holding the decompressed data to be returned. */
    private byte[] mBytesOut;
    
    /** The number of bytes in the output buffer to return. */
    private int mNumBytesOut;        
    
    /** The next byte in the output buffer to return. */
    private int mNextByteOut;
    
    private byte[] mDigest;


    /**
     * Create a new instance.  Note if the provided input stream is a file
     * stream, the caller should provide a reasonably sized buffer as that will
     * improve performance.
     *
     * @param inInputStream The input stream from which to read the
     *              compressed data.
     */
    public DecompressionInputStream(InputStream inInputStream) {
        // Rejecting null here makes the failure show at construction rather than on the first
        // read.
        if (inInputStream == null) {
            throw new NullPointerException();
        }
        mInputStream = inInputStream;
        mInflater= new Inflater();
        // The output buffer is the same size as the input buffer. One inflate call fills at most
        // mBytesOut.length bytes, so a single input block may need several calls to drain.
        mBytesIn = new byte[8192];
        mNumBytesIn= 0;
        mBytesOut= new byte[mBytesIn.length];
        mNumBytesOut= 0;
        mNextByteOut= 0;
    }


    /**
     * Checks if there are more bytes already read into the output buffer.
     * In order to optimize the read we read as much as possible from the
     * input stream, decompress the data and at read time we copy it out of
     * the output buffer.  If there is no more data we attempt to get some.
     *
     * @return true if owr output buffer <strong>may</strong> contain more
     *              decompressed data, false if we have exhausted the
     *              input stream and there are no more data.
     *
     * @throws java.io.IOException if an error occurs
     */
    private boolean moreBytesToRead() throws IOException {
        // First check to see if we already have bytes in our uncompressed
        // buffer.
        if (mNextByteOut < mNumBytesOut) return true;
        
        // If there's no more data in the output buffer.  Try to grab
        // the next block.  See if we need to read more data from the
        // inputStream to pass into decompress.
        if (!mInputFinished && mInflater.needsInput()) {
            // The buffer is non-empty, so read blocks until it gets at least one byte or returns
            // -1 at end of file.
            mNumBytesIn = mInputStream.read(mBytesIn);
            if (mNumBytesIn == -1) {
                // Note that we have no more input.
                mInputFinished = true;
                mInflater.finished();
            } else {
                // Otherwise give it the data we just read.
                mInflater.setInput(mBytesIn, 0, mNumBytesIn);
            }
        }
        
        // There is either more data on the inputStream, or not, but
        // either way try to get some uncompressed data, it's possible
        // that there's uncompressed data in the inflater's buffer after
        // we've run out of compressed data.
        mNextByteOut = 0;
        // mNextByteOut is already reset, so the old buffer contents count as consumed even if
        // inflate throws.
        try {
            // inflate returns 0 when it needs more input; this method still returns true then, and
            // read() loops to fetch more.
            mNumBytesOut= mInflater.inflate(mBytesOut);
        } catch (DataFormatException e) {
            // Corrupt data is reported as an IOException so callers deal with one failure type.
            // Only the message is kept, not the cause.
            throw new IOException("DataFormatException: "+e.getMessage());
        }
        // If there's no more inputStream, no more mInflater data and our buffer
        // is empty then we are done!
        if (mInputFinished && mNumBytesOut == 0)
            return false;
        
        // If we made it here then it's possible we have more data.
        return true;
    }


    /**
     * Reads the next byte of uncompressed data, we attempt to get this
     * data from the output buffer.  <b>Note</b> this may cause lots of
     * copying, it's slow to read 1 byte at a time from this stream, the
     * copy overhead was added so that, many bytes can be read at once and
     * they will be copies as fast as possible.
     *
     * @return the next byte of decompressed data read from this stream or -1
     *         if we read the end of the stream.
     * @throws java.io.IOException if an error occurs
     */
    public int read() throws IOException {
        
        // Each pass either returns a buffered byte or refills the buffer. The loop ends only when
        // moreBytesToRead reports the input and inflater are both exhausted.
        do {
            // Masking maps the signed byte to 0..255, so -1 stays reserved for end of stream; for
            // example, byte 0xFF returns 255, not -1.
            if (mNextByteOut < mNumBytesOut)
                return mBytesOut[mNextByteOut++] & 0xFF;
        } while (moreBytesToRead());
        
        return -1;
    }   // read()


    /**
     * Read up to len bytes of decompressed data from this input stream. We
     * attempt to get this data from the output buffer.  <b>Note</b> the copy
     * we do should be pretty fast, and if it's not it just demonstrates that the
     * overhead of having the DeflaterOutputStream read and write from the same
     * disk will be at least as great as the overhead of copying a few bytes here
     * and there.
     *
     * @param b the buffer into which the data is read.
     * @param off the start offset of the data.
     * @param len the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or -1
     *          if there is no more data because the end of
     *          the stream has been reached.
     *
     * @throws java.io.IOException if an error occurs
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > b.length || len < 0 ||
                   off + len > b.length || off + len < 0) {
            // The off + len < 0 test catches int overflow; for example, off 10 with len
            // Integer.MAX_VALUE wraps to a negative sum.
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }
        
        // Check if there are even any bytes left....
        while (available() == 0) {
            if (!moreBytesToRead()) return -1;
        }
        
        // Only what is already in the output buffer is copied, so a call can return fewer than len
        // bytes. Callers must loop for more.
        int theNumReturned = available();
        if (theNumReturned > len)
            theNumReturned = len;
        
        System.arraycopy(mBytesOut, mNextByteOut, b, off, theNumReturned);
        mNextByteOut+= theNumReturned;
        
        return theNumReturned;
    }   // read(byte[], int, int)


    /**
     * Returns the number of uncompressed bytes that are in the output buffer.
     * <b>NOTE:</b>  This does not return the number of uncompressed bytes left
     * to be read from the entire stream.  It returns how many bytes are in our
     * current output buffer.  To get the number of bytes remaining in the
     * entire input stream is much more difficult and not as useful without also
         * knowing the size of the data we're reading from.  Thus this should NOT
     * be called to determine how many bytes can safely be read.
     *
     * @return the number of uncompressed bytes in the output buffer.
     * @throws java.io.IOException if an error occurs
     */
    public int available() throws IOException {
        // This is the count left in the current output buffer, not in the whole stream.
        return mNumBytesOut - mNextByteOut;
    }   // available()


    /**
     * Closes this input stream and releases any system resources associated with
     * the stream.  Note that the underlying file stream will also be closed at
     * this time too.
     *
     * @throws java.io.IOException if an I/O error occurs.
     */
    public void close() throws IOException {
        // This also closes the wrapped stream, which this object owns from construction on.
        mInflater.end();
        mInputStream.close();
        super.close();
    }   // close()

}  // class
