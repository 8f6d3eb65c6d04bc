package com.ellebex.rolloutexpress.node.admin;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Used to transfer snapshots of the application log files between the
 * node and the Node Admin service.
 */
public class LogFileSnapshot implements RPCSerializable {

    /**
     * mOffset is the byte position in the log where mContent starts. mTotalSize is the log length
     * when the snapshot was taken, so offset plus the bytes read reaches mTotalSize.
     */
    private String mContent;
    private long mTotalSize;
    private long mOffset;

    public LogFileSnapshot(String inContent, long inTotalSize, long inOffset)
    {
        mContent = inContent;
        mTotalSize = inTotalSize;
        mOffset = inOffset;
    }

    public String getContent() { return mContent; }
    
    public long getTotalSize() { return mTotalSize; }

    public long getOffset() { return mOffset; }

    /**
     * @return the string representation of the object.
     */
    public String toString() {
        return new StringBuffer()
            .append("LogFileSnapshot:")
            .append("content:").append(mContent).append(":")
            .append("totalSize:").append(mTotalSize).append(":")
            .append("offset:").append(mOffset).toString();
    }

    /**
     * Constructor used for serialization 
     */ 
    private LogFileSnapshot() { }
}
