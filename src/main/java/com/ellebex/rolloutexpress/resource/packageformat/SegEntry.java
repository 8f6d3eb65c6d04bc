/*
 * Holds one subfile's record in a segment's metadata: its path, sizes, time, type, permissions,
 * link target, checksum, an optional back reference to an earlier version, and where its slice of
 * data lies in the data segments. The constructor normalizes the inputs into storable fields, such
 * as an int for the back reference and a string for the type, and the getters decode them back. A
 * file whose data spans several segments is stored as several SegEntry objects that share a
 * cluster size and differ in cluster index.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;

import java.io.Serializable;

public class SegEntry implements RPCSerializable, Serializable
{
    /**
     * Zero encodes "no back reference", so a version whose single number is 0 reads back from
     * getBackRef() as null.
     */
    private static final int sNoBackRef = 0;


    private static VersionNumber intToVersion(int inInteger)
    {
        if (inInteger == sNoBackRef)
        {
            return null;
        }
        // Allocates a new VersionNumber on each call rather than caching one.
        return new VersionNumber(inInteger);        
    }

    //=========================================================================
    // PUBLIC INTERFACE       
    //=========================================================================

    private SegEntry(){}

    /**
     * @param inLinkTarget must be null iff not SYMLINK 
     * @param inBackVersionNumber if non-null points to the 
     * version number where the data seg is
     */
    public SegEntry(
        String          inRelPath, 
        long            inUncompressedSize, 
        long            inSizePerCompressionSetting, 
        long            inTime, 
        SubnodeType     inSubnodeType,            
        NodePerms       inNodePerms,
        String          inLinkTarget,
        byte[]          inFileMd5PerCompressionSetting,
        VersionNumber   inBackVersionNumber,
        int             inDataSegNum,
        long            inFirstSegByteIdx,
        long            inLastSegByteIdx,
        int             inServerSegClusterIdx,
        int             inNumSegsInCluster,
        boolean         inCompression)
    {
        // Separators are coerced to '/', so getRelPathWFwdSlashes() always returns the
        // forward-slash form that path comparisons expect.
        mRelPath = ResourceStringUtils.coerceSeparators(inRelPath, '/');
        mUncompressedSize = inUncompressedSize;
        mSizePerCompressionSetting = inSizePerCompressionSetting;
        mFileTime = inTime;
        // Only the type's string form is kept; getType() resolves it through SubnodeType.FACTORY
        // on every call.
        mSubnodeTypeString = inSubnodeType.toString();
        mNodePerms = inNodePerms;
        mLinkTarget = inLinkTarget;
        // A null back reference is stored as sNoBackRef (0), which getBackRef() turns back into
        // null.
        mBackRefVersion = (
            (inBackVersionNumber == null) 
            ? 0 
            : inBackVersionNumber.getSingleVersionNumber());
        mFileMd5PerCompressionSetting = inFileMd5PerCompressionSetting;
        // The packer passes -1 for the segment number and both byte indexes on back-referenced and
        // non-file entries, since those entries carry no data of their own.
        mDataSegNum = inDataSegNum;
        mFirstSegByteIdx = inFirstSegByteIdx;
        mLastSegByteIdx = inLastSegByteIdx;
        mClusterIdx = inServerSegClusterIdx;
        mClusterSize = inNumSegsInCluster;
        mCompression = inCompression;
        // Fails when a link target's presence disagrees with the SYMLINK type, for example a FILE
        // with a target or a SYMLINK with null; the fields are already assigned by then, but the
        // object is never returned.
        if (   (inLinkTarget != null) 
            != (inSubnodeType.equals(SubnodeType.SYMLINK)))
        {
            throw new IllegalStateException();
        }
    }
    
    public String getRelPathWFwdSlashes()
    {
        return mRelPath;
    }

    public long getUncompressedFileSize()
    {
        return mUncompressedSize;
    }

    /** Size of gzipped stream (perhaps 0) - or is the file itself if no compression */    
    public long getSizePerCompressionSetting()
    {
        return mSizePerCompressionSetting;  
    }

    public long getTime()
    {
        return mFileTime;
    }

    public SubnodeType getType()
    {
        return SubnodeType.FACTORY.get(mSubnodeTypeString);
    }

    /** Not null for symlink */
    public String getLinkTarget()
    {
        return mLinkTarget;
    }

    public NodePerms getPerms()
    {
        return mNodePerms;
    }
    
    /** if null, then the "point to" it, i.e. the back ref, is "self" */
    public VersionNumber getBackRef()
    {
        return SegEntry.intToVersion(mBackRefVersion);
    }

    /** For find dupes check - is for content (AFTER compression) */
    public byte[] getFileMd5PerCompressionSetting()
    {
        return mFileMd5PerCompressionSetting;
    }



    //=========================================================================
    // PRIVATE/pkg-access INTERFACE METHODS
    //===================================================================

    int getDataSegNum()
    {
        return mDataSegNum;
    }
    long getFirstSegByteIdx()
    {
        return mFirstSegByteIdx;
    }
    /**
     * Exclusive end: the packer writes last minus first bytes, so a slice from 0 to 100 holds 100
     * bytes.
     */
    long getLastSegByteIdx()
    {
        return mLastSegByteIdx;
    }
    /**
     * Zero-based position of this slice among its file's clusterSize slices.
     */
    int getClusterIdx()
    {
        return mClusterIdx;
    }
    int getClusterSize()
    {
        return mClusterSize;
    }

    public boolean getCompression()
    {
        return mCompression;
    }


    //=========================================================================
    // PRIVATE MEMBERS
    //=========================================================================


    private String mRelPath = null;
    private long mUncompressedSize = 0;
    private long mSizePerCompressionSetting = 0;
    private long mFileTime = 0;
    private int mBackRefVersion = 0;
    private String mSubnodeTypeString = null;
    
    private NodePerms  mNodePerms = null;
    
    //not null only if symlink    
    private String mLinkTarget = null;

    private boolean mCompression;
    
    private byte[] mFileMd5PerCompressionSetting;

    /**
     * A value of 1 means the whole entry lies in a single segment, or has no data here.
     */
    private int mClusterSize;
    private int mClusterIdx;
    
    private int mDataSegNum;
    private long mFirstSegByteIdx;
    private long mLastSegByteIdx;

}
