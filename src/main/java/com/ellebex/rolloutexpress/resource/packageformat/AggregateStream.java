package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.resource.Messages;

import java.io.IOException;
import java.io.InputStream;

/**
 * An extension InputStream that is composed of a list of underlying InputStreams
 * 
 */
public abstract class AggregateStream
    extends java.io.InputStream
    implements Messages
{
    private boolean mClosed = false;
    private boolean mInited = false;
    private InputStream mCurSubstream;
    
    /**
     * Retrieves the next sub-inputstream, or null if there are no more.
     * The previous sub-inputstream has already been closed when this
     * is called.
     */
    abstract InputStream getNextSubstream() throws IOException;
    
    private void init() throws IOException 
    {
        if (mInited)
        {
            return;
        }
        
        // Marked before fetching, so init runs at most once even if it throws. If there are no
        // substreams, later reads see a null substream and return -1.
        mInited = true;
        
        mCurSubstream = getNextSubstream();
        
        if (mCurSubstream == null)
        {
            // An aggregate with no substreams at all is an error. Running out after at least one
            // substream instead gives -1.
            throw new IOException(
                    ROXMessageManager.messageAsString("rsrc.EXPECTED_MORE_DATA"));
        } 
    }
    
    /**
     * Reads data into the given byte array, starting at the given
     * offset (idx), and with the given length.
     */
    public int read(byte[] b, int idx, int len) throws IOException
    {
        synchronized (this)
        {
            init();
            
            if (mCurSubstream == null)
                return -1;
            
            int theNumRead = mCurSubstream.read(b, idx, len);
            
            // Loops because the next substream may itself be empty. Each exhausted substream is
            // closed before the next one is requested, as getNextSubstream expects.
            while (theNumRead == -1)
            {
                mCurSubstream.close();
                mCurSubstream = this.getNextSubstream();
                
                if(mCurSubstream == null)
                    return -1;
                
                theNumRead = mCurSubstream.read(b, idx, len);
            }
            
            return theNumRead;
        }
    }
    
    public int read() throws IOException
    {
        synchronized (this)
        {
            init();
            
            if (mCurSubstream == null)
                return -1;
            
            int theValueRead = mCurSubstream.read();
            
            // Same rule as the array read: skip over empty substreams, closing each before
            // fetching the next.
            while (theValueRead == -1)
            {
                mCurSubstream.close();
                mCurSubstream = getNextSubstream();
                
                if(mCurSubstream == null)
                    return -1;
                    
                theValueRead = mCurSubstream.read();
            }
            
            return theValueRead;
        }
    }
    
    /**
     * Returns the number of bytes available to read.
     */
    public int available() throws IOException
    {
        synchronized (this)
        {
            init();
            
            if (mClosed || mCurSubstream == null)
                return 0;
            
            // Counts only the current substream, so the result can be 0 even when later substreams
            // hold data.
            return mCurSubstream.available();
        }
    }
    
    /**
     * Closes the current sub-inputstream, if there is one.
     */
    public void close() throws IOException
    {
        synchronized (this)
        {
            // Repeated close calls do nothing after the first.
            if (!mClosed)
            {
                mClosed = true;
                
                if (mCurSubstream != null)
                {
                    mCurSubstream.close();
                    mCurSubstream = null;
                }
                
            }
        }
    }
}
