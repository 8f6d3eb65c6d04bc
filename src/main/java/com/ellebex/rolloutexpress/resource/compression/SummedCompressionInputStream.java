package com.ellebex.rolloutexpress.resource.compression;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Deflater;

/**
 * A InputStream which wraps another InputStream which has raw,
 * uncompressed data in it and allows the caller to read the compressed data
 * from this stream, and as a common side effect of compressing a file, can
 * also provide a digest for the compressed data.
 */
public class SummedCompressionInputStream extends InputStream {
    /** The stream to wrap. */
    private InputStream mInputStream;
    
    /** Used to compress the data as it's read in. */
    private Deflater mDeflater;
    
    /** Set to true when we find the end of the file. */
    private boolean mInputFinished = false;
    
    /** Buffer used when reading from the input steam. */
    private byte[] mBytesIn;
    
    /** This is the number of bytes we read from the input stream into
     *  mBytesIn. This will be -1 if we run into the end of the file. */
    private int mNumBytesIn;
    
    /** Buffer holding the compressed data to be returned. */
    private byte[] mBytesOut;
    
    /** The number of bytes in the output buffer to return. */
    private int mNumBytesOut;        
    
    /** The next byte in the output buffer to return. */
    private int mNextByteOut;
    
    private byte[] mDigest;

    /** For MD5 generation of compressed stream. */
    private MessageDigest mPostMD5;

    /** Compression will likely change the length of the file. Use this to 
     *  track how many bytes we've compressed. */
    private long mUncompressedLength = 0;

    /**
     * Creates an InputStream which can be read to get compressed data.
     *
     * @param inInputStream input steam 
     *
     * @exception ResourceException if the MD5 digest is unavailable.
     */
    public SummedCompressionInputStream(InputStream inInputStream)
        throws ResourceException
    {
        // Rejecting null here makes the failure show at construction rather than on the first
        // read.
        if (inInputStream == null) {
            throw new NullPointerException();
        }
        mInputStream = inInputStream;
        // Prepare the message digest on the hash of the bytes we output AFTER
        // we compress them.
        try {
            // A missing MD5 algorithm is reported as ResourceException at construction, before any
            // data is read.
            mPostMD5 = MessageDigest.getInstance("MD5");
            if (mPostMD5 == null) {
                throw new ResourceException("rsrc.msg0394");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new ResourceException(e);
        }

        mDeflater= new Deflater();
        // The output buffer is the same size as the input buffer. One deflate call fills at most
        // mBytesOut.length bytes, so output can come out over several calls.
        mBytesIn= new byte[8192];
        mNumBytesIn= 0;
        mBytesOut= new byte[mBytesIn.length];
        mNumBytesOut= 0;
        mNextByteOut= 0;
    }


    /**
     * Returns the compressed file's digest.
     *
     * @return the compressed file's digest.
     *
     * @exception ResourceException  Thrown on any problem.
     */
    public byte[] getDigest() throws ResourceException {
        // mInputFinished becomes true when the source hits end of file, which can be before the
        // deflater has given up its last output. Drain this stream to -1 before asking for the
        // digest.
        if (!mInputFinished) {
            throw new ResourceException("rsrc.msg0395");
        }

        // MessageDigest.digest() resets the digest, so a second call returns the hash of no data,
        // not the same value.
        return mPostMD5.digest();
    }


    /**
     * Get the uncompressed length of the file. 
     *
     * @return Uncompressed byte length. Long in event of large files.
     *
     * @exception ResourceException if the input has not been fully read.
     */
    public long getUncompressedLength() throws ResourceException {
        if (!mInputFinished) {
            throw new ResourceException("rsrc.msg0421");
        }
        // This counts bytes read from the source before compression, not the compressed bytes
        // returned.
        return mUncompressedLength;
    }

    /**
     * Checks if there are more bytes already read into the output buffer.
     * In order to optimize the read we read as much as possible from the
     * input stream, compress the data and at read time we copy it out of
     * the output buffer.  If there is no more data we attempt to get some.
     *
     * @return true if owr output buffer <strong>may</strong> contain more
     *              compressed data, false if we have exhausted the
     *              input stream and there are no more data.
     *
     * @throws java.io.IOException if an error occurs
     */
    private boolean moreBytesToRead() throws IOException {
        // First check to see if we already have bytes in our compressed
        // buffer.
        if (mNextByteOut < mNumBytesOut) return true;
        
        // If there's no more data in the output buffer.  Try to grab
        // the next block.  See if we need to read more data from the
        // inputStream to pass into compress.
        if (!mInputFinished && mDeflater.needsInput()) {
            // The buffer is non-empty, so read blocks until it gets at least one byte or returns
            // -1 at end of file.
            mNumBytesIn =mInputStream.read(mBytesIn);
            if (mNumBytesIn == -1) {
                // Inform Deflater that we have no more input.
                mInputFinished = true;
                // After finish(), later deflate calls flush the remaining compressed data and the
                // stream trailer.
                mDeflater.finish();
            } else {
                // Otherwise give it the data we just read.
                mDeflater.setInput(mBytesIn, 0, mNumBytesIn);
                // Update the length of our input.
                mUncompressedLength += mNumBytesIn;
            }
        }
        
        // There is either more data on the inputStream, or not, but
        // either way try to get some compressed data, it's possible
        // that there's compressed data in the deflater's buffer after
        // we've run out of uncompressed data.
        mNumBytesOut= mDeflater.deflate(mBytesOut);
        // Bytes are hashed as they are produced, once each and in order. The digest therefore also
        // covers bytes the caller never reads.
        if (mNumBytesOut > 0) mPostMD5.update(mBytesOut,0,mNumBytesOut);
        // Resetting here makes the whole fresh output buffer readable from its start.
        mNextByteOut= 0;
        // If there's no more inputStream, no more mDeflater data and our buffer
        // is empty then we are done!
        if (mInputFinished && mNumBytesOut == 0)
            return false;
        
        // If we made it here then it's possible we have more data.
        return true;
    }


    /**
     * Reads the next byte of compressed data, we attempt to get this
     * data from the output buffer.  <b>Note</b> this may cause lots of
     * copying, it's slow to read 1 byte at a time from this stream, the
     * copy overhead was added so that, many bytes can be read at once and
     * they will be copies as fast as possible.
     *
     * @return the next byte of compressed data read from this stream or -1
     *         if we read the end of the stream.
     * @throws java.io.IOException if an error occurs
     */
    public int read() throws IOException {
        
        // Each pass either returns a buffered byte or refills the buffer. The loop ends only when
        // the source and the deflater are both exhausted.
        do {
            if (mNextByteOut < mNumBytesOut) {
                // Masking maps the signed byte to 0..255, so -1 stays reserved for end of stream;
                // for example, byte 0xFF returns 255.
                return mBytesOut[mNextByteOut++] & 0xFF;
            }
        } while (moreBytesToRead());
        
        return -1;
    }   // read()


    /**
     * Read up to len bytes of compressed data from this input stream. We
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
     * Returns the number of compressed bytes that are in the output buffer.
     * <b>NOTE:</b>  This does not return the number of compressed bytes left
     * to be read from the entire stream.  It returns how many bytes are in our
     * current output buffer.  To get the number of bytes remaining in the
     * entire input stream is much more difficult and not as useful without also
         * knowing the size of the data we’re compressing.  Thus this should NOT
     * be called to determine how many bytes can safely be read.
     *
     * @return the number of compressed bytes in the output buffer.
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
        mDeflater.end();
        mInputStream.close();
        super.close();
    }   // close()

}  // class
