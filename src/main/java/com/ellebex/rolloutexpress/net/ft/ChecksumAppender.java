package com.ellebex.rolloutexpress.net.ft;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;

/**
 * A stream filter that appends a checksum on an input stream
 * once the entire input stream is read.
 *
 */
public class ChecksumAppender extends FilterInputStream {
    
    private boolean readAllInput=false;
    private byte[] checkSum;
    private int curPointer;

    
    //------------------Constructor----------------------------------------
    
    public ChecksumAppender(InputStream is) throws FileTransferException{
        // The source is wrapped in a DigestInputStream, and read casts to it to obtain the digest.
        super(FileTransferManager.createDigestInputStream(is));
    }

    //-----------------------SkipMethod------------------------------------
    public long skip(long n) throws IOException {
        // Skipping is refused, so every source byte is consumed through read.
        return 0; 
    }

    //--------------------------MarkSupport--------------------------------

    public boolean markSupported() {
        // There is no mark/reset, because re-reading would feed the same bytes to the digest
        // twice.
        return false;     
    }

    //----------------------------Read Methods------------------------------

    public int read(byte[] b, int off, int len) throws IOException {
        int size;
        if(!readAllInput) {
            int val=super.read(b, off, len);
            //Reached end of file, return the checksum
            if(val<0) {
                // At the first end of the source, digest() is taken once and returned in place of
                // -1. Later reads serve the rest of it, and -1 comes only after the whole
                // checksum.
                readAllInput=true;
                checkSum =
                    ((DigestInputStream)in).getMessageDigest().digest();
                curPointer=0;
                len=(len>checkSum.length) ? checkSum.length : len;
                System.arraycopy(checkSum, curPointer, b, off,len);
                curPointer+=len;
                return len;
            }
            return val;
        } else {
            size=available();
            if(size==0) return(-1);
            len=(len>size) ? size : len;
            System.arraycopy(checkSum, curPointer, b, off,len);
            curPointer+=len;
            return len;
        }
    }

    public int available() throws IOException {
      if(readAllInput) {
        // After the end of the source, this counts the checksum bytes not yet returned.
        return(checkSum.length-curPointer);
      } else {
            return(super.available());
        }
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        int val=read(b);
        //Don't convert errors to unsigned!
        if(val<0) return(val);
        //Return the byte as unsigned so data is never mistaken for end of stream.
        return(b[0] & 0xFF);
    }

}
