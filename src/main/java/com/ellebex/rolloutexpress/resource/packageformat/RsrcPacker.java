package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.checkInJob.CheckInMode;
import com.ellebex.rolloutexpress.resource.checkInJob.RedundancyCheckMode;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.Checksummer;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.resource.util.StreamClosure;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>Provides utilities for creating resource packages.  This class is always
 * used to create resource packages.  Even if added resources all go to one
 * segment.
 */
public class RsrcPacker {

    //=========================================================================
    // PUBLIC INTERFACE
    //=========================================================================

    /**
     * @param inEmptyDirToUse if null, will create a temporary
     *   directory.
     * @param inTopLevelResourceName may be null to have the global 
     * temp/empty directory be the top level.
     * @param inCheckInMode maybe replace, or add.  ADD_TO means you
     * will call the "sync" methods
     * @param inPreviousManifest only used when the mode is ADD_TO
     * @param inPreviousVersion used when
     * some entries need to have backrefs added for previous version.
     */
    public RsrcPacker(
        File                    inEmptyDirToUse, 
        String                  inTopLevelResourceName,
        CheckInMode             inCheckInMode,
        RedundancyCheckMode     inRedundancyMode,
        RsrcManifest            inPreviousManifest,
        VersionNumber           inPreviousVersion
    ) throws ResourceException
    {
        // The top-level name must be a single path component; any separator in it is rejected
        // before any state is set up.
        if(    (inTopLevelResourceName != null)
            && (ResourceStringUtils.getSeparatorIdx(inTopLevelResourceName, 0) != -1) 
        )
        {
            throw new IllegalArgumentException();
        }
        // These subsystem values always replace the field defaults, so the defaults below never
        // reach a segmenter.
        mMaxSegSize = ResourceSubsysImpl.getMaxSegSize();
        mMaxEntriesPerSeg = ResourceSubsysImpl.getMaxSegEntries();
        mMetaMetaData.mResourceTopLevelName = inTopLevelResourceName;//may be null
            
        mWorkspaceDir = (
              (inEmptyDirToUse != null)
            ? inEmptyDirToUse
            : ResourceFileUtils.createTempFolder("RsrcDir_"));
        // A trailing separator is ensured so segment file names can be appended directly, e.g.
        // "/tmp/RsrcDir_x" becomes "/tmp/RsrcDir_x/".
        mTmpRsrcDirStrWTrailingSeparator = mWorkspaceDir.getAbsolutePath();
        if (!ResourceStringUtils.endsInSeparator(mTmpRsrcDirStrWTrailingSeparator))
        {
            mTmpRsrcDirStrWTrailingSeparator = (
                mTmpRsrcDirStrWTrailingSeparator + File.separator);
        }
        mCheckInMode = inCheckInMode;
        mRedundancyMode = inRedundancyMode;
        mPrevManifest = inPreviousManifest;
        mPrevVersion = inPreviousVersion;
        RsrcManifest theAddFromManifest = inPreviousManifest;
        // Only ADD_TO hands the previous manifest to the segmenters; in any other mode they get no
        // iterator and both sync methods return at once.
        if (!CheckInMode.ADD_TO.equals(mCheckInMode))
        {
            theAddFromManifest = null;
        }
        
        // Entries and data each get their own segmenter and their own pass over the previous
        // manifest. Both must be fed the same sizes in the same order, so each entry's segment
        // number and byte range point at the data written for it; finish() checks this through the
        // checksums.
        mEntrySegmenter = new Segmenter(theAddFromManifest, mMaxSegSize);
        mDataSegmenter = new Segmenter(theAddFromManifest, mMaxSegSize);
    }

    /**
     * @param inEmptyDirToUse if null, will create a temporary directory.
     * @param inTopLevelResourceName may be null to have the global 
     * temp/empty directory be the top level.
     */
    public RsrcPacker(
        File           inEmptyDirToUse, 
        String         inTopLevelResourceName
    ) throws ResourceException
    {
        // A null check-in mode is not ADD_TO, so this packer never copies from a previous
        // resource.
        this(
             inEmptyDirToUse, 
             inTopLevelResourceName,
             null,  //method
             null,  //redundancy mode
             null,  //prev manifest
             null); //prev version for point to
    }
    
    /**
     * @return dir which contains the CurrentlyPackingRsrc.
     */
    public File getWorkspaceDir()
    {
        return mWorkspaceDir;
    }

    /**
     * May throw a system error later. 
     */
    public void deleteDir() throws ResourceException
    {
        deleteDir(false);
    }
    
    /**
     * Fairly silent exceptions if there is an error.
     */    
    public void deleteDirSnuff()
    {
        try
        {
            deleteDir(true);
        }
        catch (Throwable t)
        {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error("Error from delete dir", t, this);
            }
       }
    }    

    private void deleteDir(boolean inSnuffErrors) 
        throws ResourceException
    {
    	// The flag is tested and set under the lock, so only the first caller deletes. It is set
    	// before deleting, so a failed delete is never retried.
    	synchronized(mWorkspaceDir)
    	{
            if(mDeletedDir)
            {
            	return;
            }
            mDeletedDir = true;
    	}
    	try
        {
	        // With inSnuffErrors set, a failed delete is only logged.
	        ResourceFileUtils.deleteDirectory(mWorkspaceDir);
	    }
        catch (ResourceException e)
        {
            //may throw (to error) if the delete can not proceed.
 	        
            if(!inSnuffErrors)
            {
                throw e;
            }
            if (Logger.isErrorEnabled(this))
            {
                Logger.error("Unable to delete directory: "+mWorkspaceDir, this);                   
            }
        }
        
    }

    /**
     * Copies the previous resource's data for all paths before inRelPath
     * and steps past inRelPath itself.  A null path copies everything left.
     */
    public void syncDataToAddMode(String inRelPath) throws ResourceException
    {
        syncAddToMode(inRelPath, mDataSegmenter);
    }
    
    /** Like above, only for entries (file types and backrefs)  */
    public void syncEntriesToAddMode(String inRelPath) throws ResourceException
    {
        syncAddToMode(inRelPath, mEntrySegmenter);
    }    
        
    /** DELTA_ONLY_NO_OP_IF_IDENTICAL packs just like DELTA_ONLY. */
    private boolean isDeltaOnly()
    {
        return RedundancyCheckMode.DELTA_ONLY.equals(mRedundancyMode)
            || RedundancyCheckMode.DELTA_ONLY_NO_OP_IF_IDENTICAL.equals(mRedundancyMode);
    }

    /** Internal, generalized method */
    private void syncAddToMode(String inRelPath, Segmenter ioSegmenter)
        throws ResourceException
    {
        if (inRelPath != null)
        {
            // Paths are normalized to forward slashes so they compare like the manifest's own
            // paths.
            inRelPath = inRelPath.replace('\\', '/');
        }
        if (!ioSegmenter.getNeedAddTo())
        {
            return;
        }
        // Trailing slashes are stripped on both sides, so directory "lib/" and file "lib" compare
        // equal and a replacement is detected either way.
        String inRelPathWithoutSep = getStrWithoutSep(inRelPath);
        while (true)
        {
            String theNextRelPath = ioSegmenter.peekNextRelPath();
            if (theNextRelPath == null)
            {
                return;
            }
            if (inRelPath != null)
            {
                String theNextRelPathWithoutSep = getStrWithoutSep(theNextRelPath);
                int theCompare = RsrcManifest.compare(
                    theNextRelPathWithoutSep, inRelPathWithoutSep);
                // The previous path sorts after inRelPath; it stays unconsumed for a later call.
                if (theCompare > 0)
                {
                    //prev path after inRelPath;
                    return;
                }
                // Same path: the new node replaces the previous one, so the previous entry is
                // stepped past, not copied.
                if (theCompare == 0 )
                {
                    //equal to inRelPath                    
                    boolean isFileReplacingPreviousDir = (
                              (!inRelPath.endsWith("/")) 
                           && (theNextRelPath.endsWith("/")));
                    //skip the replaced entry and return;
                    ioSegmenter.stepIter();
                    // When a file replaces a directory, every previous path under that directory
                    // is dropped too. For example, previous "lib/" and "lib/a.jar" are both
                    // skipped when the new node is file "lib".
                    if (isFileReplacingPreviousDir)
                    {
                        //it is important that these files not be copied down
                        String theDirReplacedByFile = theNextRelPath;
                        while (true)
                        {
                            theNextRelPath = ioSegmenter.peekNextRelPath();
                            if (theNextRelPath == null) { break; }
                            // Only children that follow the directory without a break are skipped,
                            // so the manifest must list them directly after it.
                            if (!theNextRelPath.startsWith(theDirReplacedByFile)) 
                            {
                                break; 
                            }
                            ioSegmenter.stepIter();
                        }                        
                    }
                    return;
                }
            }

            //keep going synching, prev path is above inRelPath
            ResourceEntry theResourceEntry = ioSegmenter.stepIter();
            SegEntry theSegEntryToAdd = ioSegmenter.getPrevRsrcSegEntry(
                theResourceEntry.getRelPathWFwdSlashes());
            if (ioSegmenter == mEntrySegmenter)
            {
                SegEntry theMatchingPrevRsrcSegEntry = null;
                // Files become backrefs only in the DELTA_ONLY modes. Otherwise they go in as
                // forward references, and their data is copied by the matching data sync. Non-file
                // entries always get a single entry.
                if (theSegEntryToAdd.getType().equals(SubnodeType.FILE))
                { 
                    //non-file type entries get copied regardless
                    if (isDeltaOnly())
                    {
                        theMatchingPrevRsrcSegEntry = theSegEntryToAdd;
                    }
                }                
                packEntryCluster(
                    theSegEntryToAdd.getRelPathWFwdSlashes(),
                    theSegEntryToAdd.getUncompressedFileSize(),
                    theSegEntryToAdd.getSizePerCompressionSetting(),
                    theSegEntryToAdd.getTime(),
                    theSegEntryToAdd.getType(),
                    theSegEntryToAdd.getPerms(),            
                    theSegEntryToAdd.getLinkTarget(),
                    theSegEntryToAdd.getFileMd5PerCompressionSetting(),
                    theSegEntryToAdd.getCompression(),
                    theMatchingPrevRsrcSegEntry
                );
                continue;
            }
            if (ioSegmenter == mDataSegmenter)
            {
                // Non-file entries were never laid out by the entry segmenter, so they get no data
                // layout here either.
                if (!theSegEntryToAdd.getType().equals(SubnodeType.FILE))
                {
                    //non-file type entries do NOT have data
                    continue;
                }
                // In the DELTA_ONLY modes the entry pass made these files backrefs, so no data is
                // written; writing it would break the checksum match between the two segmenters.
                if (!isDeltaOnly())
                {                    
                    InputStream theOldStuff = mPrevManifest.getRawClusterStream(
                        Key.sKey, theResourceEntry.getRelPathWFwdSlashes());
                    packThenCloseDataStream(
                        theOldStuff, 
                        theSegEntryToAdd.getSizePerCompressionSetting());
                }
                continue;
            }
            // Only the two segmenters owned by this packer may be passed in.
            throw new IllegalStateException();
            
        }        
    }
    
    /**
     * Appends the entries for a subfile; a file whose data spans several
     * segments gets one entry per segment.
     * <br/><br/>
     * Data will either be a forward reference or a backwards reference.
     * For a forward reference, the data follows in a call to
     * packThenCloseDataStream().
     * <br/><br/>
     * A backwards reference is passed in through inBackRef.  A null backref
     * means it points forward.
     * 
     * @param inRelPath relative path of the next node being
     * packed.  It must not come before the previous subfile entry.
     * @param inBackRef is the backwards (towards 0th version) reference.  
     * If null, then data follows.  Otherwise, the data used is from the
     * referenced VersionNumber and entry (same relative path here as there). 
     */
    public void packEntryCluster(
        String                  inRelPath,
        long                    inUncompressedSize, 
        long                    inSizePerCompressionSetting, 
        long                    inTime,
        SubnodeType             inSubnodeType,
        NodePerms               inPerms,
        String                  inLinkTarget,
        byte[]                  inFileMd5PerCompressionSetting,
        boolean                 inCompressed,
        VersionNumber           inBackRef
    ) throws ResourceException
    {        
        // Paths must be non-decreasing by RsrcManifest.compare; an equal path is accepted.
        if (
                (mMostRecentEntryRelPath != null) 
             && (  RsrcManifest.compare(mMostRecentEntryRelPath, inRelPath) > 0))
        {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error("Unexpected data order: <"+mMostRecentEntryRelPath+"> <"+inRelPath+">", this);                   
            }
            MiscUtils.throwUPE(1340498L);
        }                
        mMostRecentEntryRelPath = inRelPath;  

        int theClusterIdx = 0;

        // Only forward-referenced files take space in a segment. Backrefs and non-files get one
        // entry with -1 segment positions and a cluster size of 1.
        if (
            inSubnodeType.equals(SubnodeType.FILE) && (inBackRef == null) )
        {
            // This layout must equal the one the later packThenCloseDataStream() gets for the same
            // size. For example, with max segment size 100 at position 80, size 50 gives [seg 0,
            // 80..100] and [seg 1, 0..30]. That yields entries with cluster index 0 and 1 and
            // cluster size 2.
            Vector theSegInfoVec = mEntrySegmenter.layoutClusterEntries(
                inSizePerCompressionSetting);
            theClusterIdx = 0;
            for (Iterator theIter = theSegInfoVec.iterator(); theIter.hasNext();)
            {
                SegInfo theSegInfo = (SegInfo)theIter.next();
                SegEntry theSegEntry = new SegEntry(
                    inRelPath,
                    inUncompressedSize, 
                    inSizePerCompressionSetting,
                    inTime,
                    inSubnodeType,
                    inPerms,
                    inLinkTarget,
                    inFileMd5PerCompressionSetting,
                    (VersionNumber)null,
                    theSegInfo.mDataSegNum,
                    theSegInfo.mFirstSegByteIdx,
                    theSegInfo.mLastSegByteIdx,
                    theClusterIdx,
                    theSegInfoVec.size(),                    
                    inCompressed);
                packSegEntryIntoMeta(theSegEntry);
                ++theClusterIdx;
            }
        }
        else
        {
            SegEntry theSegEntry = new SegEntry(
                inRelPath,
                inUncompressedSize, 
                inSizePerCompressionSetting, 
                inTime,
                inSubnodeType,
                inPerms,
                inLinkTarget,
                inFileMd5PerCompressionSetting,
                inBackRef,
                -1,
                -1,
                -1,
                theClusterIdx,
                1,
                inCompressed);                
            packSegEntryIntoMeta(theSegEntry);
        }
       
    }

    /** 
     * @param inLinkTarget must be null iff subnode type is not SYMLINK.
     */
    public void packEntryCluster(
        String         inRelPath,
        long           inUncompressedSize, 
        long           inSizePerCompressionSetting, 
        long           inTime,
        SubnodeType    inSubnodeType,
        NodePerms      inPerms,
        String         inLinkTarget,
        byte[]         inFileMd5PerCompressionSetting,
        boolean        inCompressed,
        SegEntry       inMatchingPrevRsrcSegEntry
    ) throws ResourceException
    {        
        // An entry that already pointed back keeps its target, and one holding its own data points
        // at mPrevVersion. For example, a previous entry pointing to 3 stays 3, while one without
        // a backref becomes the previous version.
        VersionNumber theBackRef = null;
        if (inMatchingPrevRsrcSegEntry != null)
        {
            theBackRef = inMatchingPrevRsrcSegEntry.getBackRef(); 
            if (theBackRef == null)
            {
                theBackRef = mPrevVersion;
            }
        }   
        packEntryCluster(
            inRelPath,
            inUncompressedSize,
            inSizePerCompressionSetting,
            inTime,
            inSubnodeType,
            inPerms,
            inLinkTarget,
            inFileMd5PerCompressionSetting,
            inCompressed,
            theBackRef);
    }

    /** Writes inNumBytes of the stream into the data segments, then closes it. */
    public void packThenCloseDataStream(
        InputStream inStream,
        final long  inNumBytes    
    ) throws ResourceException
    {         
        // A null stream returns before any layout, so the data segmenter never sees this size.
        if (inStream == null) { return; }
        new StreamClosure()
        {
            public Object innerExec() throws ResourceException
            { 
                add(inStream);
                
                Vector theSegInfoVec = mDataSegmenter.layoutClusterEntries(
                    inNumBytes);
                long theRemainingStreamBytes = inNumBytes;
                for (Iterator theIter = theSegInfoVec.iterator(); theIter.hasNext();)
                {
                    SegInfo theSegInfo = (SegInfo)theIter.next();
                    // The last index is exclusive, so a piece's length is last minus first.
                    long theNumBytesToWrite = (
                        theSegInfo.mLastSegByteIdx - theSegInfo.mFirstSegByteIdx);
                    if (theRemainingStreamBytes < theNumBytesToWrite)
                    {
                        throw new IllegalStateException();
                    }
                    RsrcManifest.addBytesToDataSeg(
                        inStream, 
                        theSegInfo.mDataSegNum, 
                        mTmpRsrcDirStrWTrailingSeparator, 
                        theSegInfo.mFirstSegByteIdx, 
                        theNumBytesToWrite);
                    theRemainingStreamBytes -= theNumBytesToWrite;                    
                }
                // The pieces sum to exactly inNumBytes for a positive size. A negative size gets
                // an empty layout and fails here, and zero writes nothing.
                if (theRemainingStreamBytes != 0)
                {
                    MiscUtils.throwUPE(1340499L);
                }
                // Only bytes actually written count; backrefs add nothing.
                mMetaMetaData.mDataSizeSansAnyMeta += inNumBytes;
                return null;
            }
        }.exec();            
    }

    private void packSegEntryIntoMeta(SegEntry inSegEntry)
        throws ResourceException
    {
        // A file split over several segments counts once per piece.
        mMetaMetaData.mNumSubFiles += 1;
        
        if (inSegEntry.getUncompressedFileSize() > 
            mMetaMetaData.mLargestUncompressedSubfileSize)
        {
            mMetaMetaData.mLargestUncompressedSubfileSize = 
                inSegEntry.getUncompressedFileSize();
        }
        
        mCurSegEntryVec.add(inSegEntry);
        // Metadata is flushed every mMaxEntriesPerSeg entries, independently of how the data
        // segments fill.
        if (mCurSegEntryVec.size() >= mMaxEntriesPerSeg)
        {
            serializeCurSegMetaData();
        }
    }
  
    private void serializeCurSegMetaData()
        throws ResourceException
    {
        if (mCurSegEntryVec.size() == 0)
        {
            //this can only happen with programming error
            MiscUtils.throwUPE(1340497L);
        }
        SegmentMetaData theSegMetaData = new SegmentMetaData();
        theSegMetaData.mEntries = (SegEntry[])mCurSegEntryVec.toArray(
            new SegEntry[0]);
        boolean hasBackRefs = false;
        for (int i = 0; i < theSegMetaData.mEntries.length; ++i)
        {
            if (theSegMetaData.mEntries[i].getBackRef() != null)
            {
                hasBackRefs = true;
                break;
            }
        }
        // Entries arrive sorted, so the first path is the lowest path in this metadata segment.
        String theFirstEntryString = 
            theSegMetaData.mEntries[0].getRelPathWFwdSlashes();
        mAllOneSegMetaMetaDatas.add(
            new OneSegMetaMetaData(theFirstEntryString, hasBackRefs));
        // Metadata segments are numbered 0, 1, 2, … in the order they are flushed.
        mMetaMetaData.mMetaSizeSansMetaMeta += 
            RsrcManifest.writeSegMetaData(
                theSegMetaData, 
                mNextSegIdx++, 
                mTmpRsrcDirStrWTrailingSeparator);
        mCurSegEntryVec.clear(); //fresh one for next meta
    }    

    static String getStrWithoutSep(String inRelPathWFwdSlashes)
    {
        String s = inRelPathWFwdSlashes;
        if (s == null) { return null; }
        // All trailing slashes are removed: "a/b//" becomes "a/b", "/" becomes "", and null stays
        // null.
        while (s.endsWith("/"))
        {
            s = s.substring(0, s.length() - 1);
        }    
        return s;
    }
    
    /** 
     * Copies the rest of any previous resource, writes the remaining
     * metadata and returns the total package size.
     */
    public long finish() throws ResourceException
    {
        // A null path copies everything left from the previous resource; entries go before data.
        syncEntriesToAddMode(null);
        syncDataToAddMode(null);
        // A mismatch means entries and data were laid out from different size sequences, so entry
        // offsets would not match the data.
        if (!mEntrySegmenter.getChecksum().equals( 
            mDataSegmenter.getChecksum()))
        {
            MiscUtils.throwUPE(1340500L);
        }
        // The last partial batch is flushed; with no entries at all, no metadata segment is
        // written.
        if (mCurSegEntryVec.size() != 0)
        {
            serializeCurSegMetaData();
        }        
        mMetaMetaData.mPerSegMetaMetaDatas = 
            (OneSegMetaMetaData[])mAllOneSegMetaMetaDatas.toArray(
                new OneSegMetaMetaData[0]);

        mMetaMetaData.mPackingTime = System.currentTimeMillis();
                            
        long theMetaMetaDataSize = RsrcManifest.writeMetaMetaData(
            mMetaMetaData, mTmpRsrcDirStrWTrailingSeparator);
        
        // The total is data bytes plus per-segment metadata plus the top-level metadata.
        return (  mMetaMetaData.mDataSizeSansAnyMeta
                + mMetaMetaData.mMetaSizeSansMetaMeta
                + theMetaMetaDataSize);
    }

    public void setOSInfo(boolean inIsPosix, String inSourceOSName)
    {
        mMetaMetaData.mSourceOSIsPosix = inIsPosix;
        mMetaMetaData.mSourceOSName = inSourceOSName;
    }

    //=========================================================================
    // PRIVATE STATICS
    //=========================================================================
    
    private static final long DEFAULT_MAX_SEG_SIZE = 2040109000L;
    private static final int DEFAULT_MAX_ENTRIES_PER_SEG = 128;

    //=========================================================================
    // PRIVATE MEMBERS
    //=========================================================================

    private long mMaxSegSize = DEFAULT_MAX_SEG_SIZE;
    private int mMaxEntriesPerSeg = DEFAULT_MAX_ENTRIES_PER_SEG;

    /** Working directory */
    private File mWorkspaceDir;

    private String mTmpRsrcDirStrWTrailingSeparator;

    /** Entries not yet written to a segment's metadata */
    private Vector mCurSegEntryVec = new Vector();
    
    private int mNextSegIdx = 0;

    private Vector mAllOneSegMetaMetaDatas = new Vector();    

    private MetaMetaData mMetaMetaData = new MetaMetaData();
    
    /** Lays out the entries */
    private Segmenter mEntrySegmenter;
    /** Lays out just the data, not entries */
    private Segmenter mDataSegmenter;

    private String mMostRecentEntryRelPath = null;

    private boolean mDeletedDir = false;    
    
    private CheckInMode           mCheckInMode;
    private RedundancyCheckMode   mRedundancyMode;

    /** The previous version number against which delta is computed */ 
    private VersionNumber         mPrevVersion;    
    private RsrcManifest          mPrevManifest;
    

    //=========================================================================
    // INNER CLASS: SegInfo
    //=========================================================================

    static class SegInfo
    {
        public int  mDataSegNum;
        public long mFirstSegByteIdx;
        public long mLastSegByteIdx;
        
        SegInfo(
            int inDataSegNum,
            long inFirstSegByteIdx,
            long inLastSegByteIdx)
        {
            mDataSegNum = inDataSegNum;
            mFirstSegByteIdx = inFirstSegByteIdx;
            mLastSegByteIdx = inLastSegByteIdx;
        }
    }

    //=========================================================================
    // INNER CLASS: Segmenter
    //=========================================================================

    static class Segmenter
    {

        /** inManifest may be null, if not doing "add to" */
        Segmenter(
            RsrcManifest inManifest,
            long         inMaxSegSize
        ) throws ResourceException
        {        
            // Without a manifest the iterator stays null. getNeedAddTo() is then false, and
            // peekNextRelPath() and stepIter() must not be called.
            if (inManifest != null)
            {
                mManifest = inManifest;
                mPrevRsrcEntryIter = inManifest.getEntryIterator();   
            }
            mMaxSegSize = inMaxSegSize;
        }
        
        boolean getNeedAddTo()
        {
            return (mPrevRsrcEntryIter != null);
        }

        /** may be null */
        String peekNextRelPath() throws ResourceException
        {
            return mPrevRsrcEntryIter.peekNextSubfileRelPath();
        }

        /** Steps the entry iter  */
        ResourceEntry stepIter() throws ResourceException
        {
            return mPrevRsrcEntryIter.next();
        }
        
        /** Splits the stream size into pieces that fit the remaining segment space */
        public Vector layoutClusterEntries(long inStreamSize)
            throws ResourceException
        {
            // Every size enters the checksum, including zero, which lays out no pieces.
            mChecksummer.update(inStreamSize);

            Vector theSegInfoVec = new Vector();            
            long theBytesToAlloc = inStreamSize;
            while (theBytesToAlloc > 0)
            {
                // The segment advances only when a new piece is needed, so a full segment never
                // gets a zero-length piece.
                if (mNextSegByteIdx >= mMaxSegSize)
                {
                    mNextSegByteIdx = 0;
                    ++mCurDataSegNum;
                }
                int theDataSegNum = mCurDataSegNum;
                long theFirstSegByteIdx = mNextSegByteIdx;
                mNextSegByteIdx += theBytesToAlloc;
                // A piece is clipped at the segment end; the rest carries into the next loop pass
                // and the next segment.
                if (mNextSegByteIdx>mMaxSegSize)
                {
                    mNextSegByteIdx = mMaxSegSize;
                }
                long theLastSegByteIdx = mNextSegByteIdx;
                SegInfo theSegInfo = new SegInfo(
                    theDataSegNum, theFirstSegByteIdx, theLastSegByteIdx);
                theSegInfoVec.add(theSegInfo);
                theBytesToAlloc -= (theLastSegByteIdx - theFirstSegByteIdx);
            }
            return theSegInfoVec;
        }
        
        public SegEntry getPrevRsrcSegEntry(String inRelPathWFwdSlashes)
            throws ResourceException
        { 
            return mManifest.getFirstClusterSegEntry(
                Key.sKey, inRelPathWFwdSlashes);
        }
        
        /** Checksum over all laid-out stream sizes */
        public Checksummer getChecksum()
        {
            return mChecksummer;
        }
        
        private long mMaxSegSize; 
        private int mCurDataSegNum = 0;
        private long mNextSegByteIdx = 0;            
        private ResourceEntryIterator mPrevRsrcEntryIter; 
        private RsrcManifest mManifest = null;
        private Checksummer mChecksummer = new Checksummer();

    }
}
