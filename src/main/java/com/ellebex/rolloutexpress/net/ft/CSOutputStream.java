/*
 * Passes written bytes on to the wrapped stream but always holds back the most recent
 * mNumLastBytes of them, which getLastBytes returns; none of the shown methods sends that
 * held-back tail downstream. Writes gather in a fixed buffer. When a write no longer fits, or on
 * flush, the older part of the buffer goes out and only the newest bytes stay.
 */
package com.ellebex.rolloutexpress.net.ft;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Filter Stream,  Over the output stream written to this maintains the
 * the most recently written mNumLastBytes.
 *
 */
public class CSOutputStream extends FilterOutputStream {
    public final int mNumLastBytes;
    /**
     * Bytes not yet passed downstream, valid from index 0 up to curPointer; the last mNumLastBytes
     * of them are the held-back window.
     */
    private byte[] buffer = new byte[1024];
    private int curPointer = 0;

    byte[] lastBytes;

    // **********************************************************************
    // CONSTRUCTOR 
    // **********************************************************************

    public CSOutputStream(OutputStream out, int numLastBytes) {
        super(out);
        mNumLastBytes = numLastBytes;
        lastBytes = new byte [mNumLastBytes];
    }

    // **********************************************************************
    // OUTPUT STREAM METHODS 
    // **********************************************************************

    public void write(byte[] bytes, int off, int len) throws IOException {
      if( len < buffer.length - curPointer ) {
          System.arraycopy(bytes, off, buffer, curPointer, len);
          curPointer += len;
      } else if( len < mNumLastBytes) {
          //Shift the current buffer to the left to make space
          //for the output data( to keep the invariant cur is always at
          // mNumLastBytes or after).
          int writeOff = curPointer - (mNumLastBytes - len);
          // Example with mNumLastBytes 16, curPointer 1020 and len 10: writeOff is 1014 and those
          // bytes go out, the 6 remaining old bytes move to the front, and the 10 new ones follow,
          // ending at 16.
          out.write(buffer, 0, writeOff);
          curPointer = mNumLastBytes - len;
          System.arraycopy(buffer, writeOff, buffer, 0, curPointer);
          System.arraycopy(bytes, off, buffer, curPointer, len);
          curPointer += len;
      } else {
          // The whole buffer goes out before the head of the new data, so downstream order is
          // kept; only the last mNumLastBytes of the new bytes are retained.
          out.write(buffer, 0, curPointer);
          System.arraycopy(bytes, off + len - mNumLastBytes,
                           buffer, 0, mNumLastBytes);
          curPointer = mNumLastBytes;
          out.write(bytes, off, len - mNumLastBytes);
      }
    }
    
    public void write(int b) throws IOException {
        write(new byte[] {(byte)b}, 0, 1);
    }

    public void flush() throws IOException {
      if( curPointer > mNumLastBytes) {
        out.write(buffer, 0, curPointer - mNumLastBytes);
        System.arraycopy(buffer, curPointer - mNumLastBytes, buffer,
                         0, mNumLastBytes);
        curPointer = mNumLastBytes;
      }
      super.flush();
    }
    
    public byte[] getLastBytes() {
        byte[] ret = new byte[mNumLastBytes];
        // With fewer than mNumLastBytes bytes written so far, the result is zero-padded: holding 4
        // with 2 written gives those two bytes and then two zeros.
        if( curPointer >= mNumLastBytes) {
            System.arraycopy(buffer, curPointer - mNumLastBytes, ret, 0,
                             mNumLastBytes);
        } else {
            System.arraycopy(buffer, 0, ret, 0, curPointer);
            Arrays.fill(ret, curPointer, mNumLastBytes, (byte)0);
        }
        return( ret );
    }

    public String toString() {
        return(new StringBuffer().append("cur:").append(curPointer).toString());
    }
}
