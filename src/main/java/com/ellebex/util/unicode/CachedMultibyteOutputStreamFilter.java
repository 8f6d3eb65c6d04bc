package com.ellebex.util.unicode;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Passes every byte to the wrapped stream and keeps a decoded text copy, optionally only the last
 * characters; a signature at the start of the stream can switch the decoding encoding.
 */
public class CachedMultibyteOutputStreamFilter extends FilterOutputStream {
    ////
    // Constants
    //

    // Cache size meaning the cache is never trimmed.
    protected static final int UNLIMITED_CACHE = -1;

    ////
    // Attributes
    //

    private int                    mCacheSize;
    /**
     * mCacheBuffer holds bytes not yet decoded; mCache holds the decoded text.
     */
    private ByteArrayOutputStream  mCacheBuffer;
    private StringBuffer           mCache;
    private String                 mEncoding  = null;
    private CharsetDecoder         mDecoder;
    private OutputStream           mStream;
    /**
     * The first bytes of the stream, up to the longest known signature, are collected here before
     * any decoding.
     */
    private byte[                ] mSignature;
    private int                    mSignatureBytesWrittenSoFar;
    
    private int                    mCharsTruncated = 0;

    ////
    // Constructors
    //

    /**
     * Constructs a cached filter with an unlimited cache.
     * @param inStream  The output stream to wrap.
     */
    public CachedMultibyteOutputStreamFilter(OutputStream inStream) {
        this(inStream, UNLIMITED_CACHE);
    }

    /**
     * Constructs a cached filter with a given buffer size.
     * @param inStream      The output stream to wrap.
     * @param inBufferSize  The size of the cache buffer.
     */
    public CachedMultibyteOutputStreamFilter(OutputStream inStream,
                                      int inBufferSize) 
    {
        this(inStream, inBufferSize, null);
    }

    /**
     * Constructs a cached filter with an unlimited cache.
     * @param inStream    The output stream to wrap.
     * @param inEncoding  The encoding of the output to expect when caching.
     */
    public CachedMultibyteOutputStreamFilter(OutputStream inStream,
                                      String inEncoding) 
    {
        this(inStream, UNLIMITED_CACHE, inEncoding);
    }

    /**
     * Constructs a cached filter with a given buffer size.
     * @param inStream      The output stream to wrap.
     * @param inBufferSize  The size of the cache buffer.
     * @param inEncoding    The encoding of the output to expect when caching.
     */
    public CachedMultibyteOutputStreamFilter(OutputStream inStream,
                                      int inBufferSize,
                                      String inEncoding) 
    {
        super(inStream);
        // Any negative size, not only UNLIMITED_CACHE, means no trimming.
        if (inBufferSize < 0) {
            mCacheSize = UNLIMITED_CACHE;
        } else {
            mCacheSize = inBufferSize;
        }
        mCacheBuffer = new ByteArrayOutputStream();
        mCache       = new StringBuffer();
        mEncoding    = inEncoding;
        mStream      = inStream;
        
        // With the global repository this is 4, the length of the UTF-32 signatures.
        mSignature = new byte[EncodingRepository.getGlobalInstance().getLongestSignature()];
        mSignatureBytesWrittenSoFar = 0;
        
        if (null == mEncoding) {
            // Don't lock this in.  If the encoding codifies for us 
            // we'd like to know.
            mEncoding = getDefaultEncoding();
        }
        // Platform names are mapped to Java names before Charset.forName, which throws for names
        // it does not know.
        mEncoding = EncodingTranslator.translate(mEncoding);
        mDecoder = Charset.forName(mEncoding).newDecoder();
    }

    /**
     * Number of chars truncated due to buffering size.
     *
     * @return a grand total count of number of characters from this stream
     * that were "truncted" from the stream due to buffer size limitations.
     */
    public int getCharsTruncated() {
        return mCharsTruncated;
    }

    ////
    // Overridden methods
    //

    /**
     * Gets the encoding used to decode the cached text.
     * @return the encoding.
     */
    public String getEncoding() {
        if (mEncoding == null) {
            return getDefaultEncoding();
        }
        return mEncoding;
    }

    /**
     * Writing to mStream directly keeps FilterOutputStream from routing each byte through
     * write(int), which would process every byte twice.
     */
    public void write(byte[] b, int off, int len)
    throws IOException {
        mStream.write(b, off, len);
        
        //
        // Just store the last bytes.  The processByte knows how to throw away
        // _all_ the old bytes though.  It is this interplay which allows all
        // of the abstraction below to work.
        //
        processByte(b, off, len);
    }

    public void write(int b)
    throws IOException {
        // super.write reaches the same wrapped stream; the byte is then cached like any array
        // write.
        super.write(b);
        processByte(new byte[] {(byte)b}, 0, 1);
    }

    public String toString() {
        // Locks mCache, as addTextToCache does, so the text is never read in the middle of an
        // append and trim.
        synchronized ( mCache ) {
            return mCache.toString();
        }
    }

    public void flush()
    throws IOException {
        mCacheBuffer.flush();
        super.flush();
    }

    public void close()
    throws IOException{
        // A stream shorter than the signature never triggered decoding, so what was collected is
        // decoded now with the current encoding.
        if ( mSignatureBytesWrittenSoFar < mSignature.length ) {
            updateCache();
        }
        mCacheBuffer.close();
        super.close();
    }

    ////
    // Utility Methods
    //
    
    protected void addTextToCache(String inText) {
        synchronized ( mCache ) {
            mCache.append(inText);
            // Keeps only the last mCacheSize characters; e.g. size 10 and length 14 drops 4 from
            // the front and adds 4 to mCharsTruncated.
            if ((mCacheSize != UNLIMITED_CACHE)
                && (mCache.length() > mCacheSize))
            {
                mCharsTruncated += (mCache.length() - mCacheSize);
                mCache.delete(0, mCache.length() - mCacheSize);
            }
        }
    }

    protected synchronized void processByte(byte[] b, int off, int len)
    throws IOException
    {
        // All bytes land in mCacheBuffer; until the signature is complete they are only collected.
        mCacheBuffer.write(b, off, len);
        
        if ( mSignatureBytesWrittenSoFar < mSignature.length ) {
            // Collect the leading bytes of the stream until a full
            // signature is available; no decoding happens before that.
            int bytesToWrite = 
                Math.min( len, mSignature.length - mSignatureBytesWrittenSoFar );
            System.arraycopy(b, off, 
                             mSignature, mSignatureBytesWrittenSoFar, bytesToWrite);
            mSignatureBytesWrittenSoFar += bytesToWrite;
            if ( mSignatureBytesWrittenSoFar >= mSignature.length ) {
                // Signature is now grabbed, use it!
                Encoding e = 
                    EncodingRepository.getGlobalInstance().find(mSignature);
                // With no matching signature the encoding from the constructor stays.
                if ( null != e ) {
                    // Don't lock in a non-reponse.
                    mEncoding = e.getName();
                    mDecoder = Charset.forName(mEncoding).newDecoder();
                }
                // Decode everything collected so far.
                updateCache();
            }
        } else {
            updateCache();
        }
    }
    protected void updateCache() throws IOException {
        // add to the cache and trim it down as well as the cache buffer
        ByteBuffer bb = ByteBuffer.wrap(mCacheBuffer.toByteArray());
        CharBuffer cb = CharBuffer.allocate(bb.array().length);
        
        // The decoder is reused on every call, so state from the last partial decode is cleared.
        mDecoder.reset();
        // Malformed input is replaced so decoding always moves past it.
        mDecoder.onMalformedInput(CodingErrorAction.REPLACE);
        // endOfInput false leaves an incomplete trailing multibyte sequence unconsumed rather than
        // decoding it.
        mDecoder.decode(bb, cb, false);

        String rawText = new String(cb.array(), 0, cb.position());

        // check for nothing doing
        if (rawText.length() > 0) {
            // append it to the cache buffer and trim
            addTextToCache(rawText);
        
            // now we replay the extra bytes from the decoder.  This
            // matters in particular for those encoding formats where
            // 'translation' of the bytes doesn't chew them all up :)
            // We ask our cache buffer what it holds and then we write
            // the bytes that were not decoded back to it :)
            byte[] bPrime = mCacheBuffer.toByteArray();
            
            mCacheBuffer.reset();
            // Bytes consumed are taken from the decoder's input position, and the rest go back
            // into the buffer; e.g. UTF-8 "ab" plus 2 bytes of a 3-byte character decodes to 2
            // bytes, and 2 bytes are kept.
            int rtBytes = bb.position();
            if (rtBytes < bPrime.length) {
                mCacheBuffer.write(bPrime, rtBytes, bPrime.length - rtBytes);
            }
        }
    }


    /**
     * Returns null when the property is not set.
     */
    public static String getDefaultEncoding() {
        return System.getProperty("file.encoding");
    }
}
