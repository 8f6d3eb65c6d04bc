package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.Resource;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.checkInJob.RelPathInfo;
import com.ellebex.rolloutexpress.resource.compression.DecompressionInputStream;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.multipipe.StreamInSegment;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.StreamClosure;
import com.ellebex.rolloutexpress.resource.util.TransPackageKeys;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The high level interface to reading resource manifest data.
 * The repo directory layout is :
 * <pre>
 * [&lt;repo-root&gt;/]
 *     SuvaResources/                     - Root of all resources
 *         NN/                            - Subdirs named from the last six characters
 *             NN/                          of the resource ID, two at a time
 *                 NN/
 *                     &lt;resource-id&gt;/
 *                         MetaMetaData
 *                         MetaData/
 *                             &lt;seg-number&gt;
 *                             ....
 *                         Data/
 *                             &lt;seg-number&gt;
 *                             ...
 * </pre>
 *
 * Files named by "&lt;seg-number&gt;" are the zero-based segment index, padded with
 * leading zeros to nine digits.
 *
 * Up to three segment meta data objects are kept in memory for lookups.
 */
public class RsrcManifest implements Messages
{
    /* ================================================================== *
     * Member Variables
     * ================================================================== */

    private ResourceAccessor         mAccessor;
    private HashMap                  mBackrefManifests = new HashMap();
    private MetaMetaData             mMetaMetaData;
    private MetaDataCache            mMetaDataCache;
    private ResourceID               mResourceID;
    private String                   mRsrcDirWTrailingSeparator;
    private boolean                  mIsVirtual;
    private boolean                  mIsOnServer;
    /**
     * Starts valid, and only setInvalid changes it.
     */
    private boolean                  mIsValid = true;


    /* ================================================================== *
     * Static Variables
     * ================================================================== */

    private static final String SUVA_RESOURCES_DIR_NAME = "SuvaResources";
    private static final String DATA_DIR_NAME          = "Data";
    private static final String METADATA_DIR_NAME      = "MetaData";
    private static final String METAMETADATA_FILE_NAME = "MetaMetaData";
    /**
     * Nine zeros set the width of segment file names.
     */
    private static final String LEADING_ZEROS          = "000000000";
    private static final String SYS_TAG                = "isSys";



    /* ================================================================== *
     * Construction
     * ================================================================== */

    /**
     * Reads the manifest of the given resource from the repository.
     */
    RsrcManifest(ResourceAccessor inAccessor, Resource inResource)
      throws ResourceException
    {
        this(inAccessor, inResource.getResourceID());
    }

    /**
     * Reads the manifest of the given resource ID from the repository.
     */
    RsrcManifest(ResourceAccessor inAccessor, ResourceID inResourceID)
      throws ResourceException
    {
        mIsVirtual = false;
        ResourceSubsysImpl theResourceSubsysImpl = inAccessor.getResourceSubsysImpl();
        mIsOnServer = theResourceSubsysImpl.isServer();
        mAccessor = inAccessor;
        mResourceID = inResourceID;
        // The directory comes from the repo root and the last six characters of the ID.
        mRsrcDirWTrailingSeparator = getResourceIDDirWTrailingSeparator(Key.sKey, theResourceSubsysImpl.getAbsRepoRootString(), inResourceID);
        mMetaMetaData = readMetaMetaData(mRsrcDirWTrailingSeparator);
        // The cache keeps only the per-segment summaries until a segment's meta data is needed.
        mMetaDataCache = new MetaDataCache(mMetaMetaData.mPerSegMetaMetaDatas, mRsrcDirWTrailingSeparator);
    }

    /**
     * Creates a real RsrcManifest and verifies the key
     */
    public RsrcManifest(Object inKey, ResourceAccessor inAccessor, ResourceID inResourceID)
      throws ResourceException
    {
        // this() must come first in Java, so the key is checked only after the manifest has been
        // read.
        this(inAccessor, inResourceID);
        TransPackageKeys.verifyResourceKey(inKey);
    }

    /**
     * Get a "virtual" RsrcManifest
     */
    public static RsrcManifest makeVirtualManifest(Object inKey, ResourceID inResourceID, String inRsrcDirWTrailingSeparator)
      throws ResourceException
    {
        TransPackageKeys.verifyResourceKey(inKey);
        return new RsrcManifest(inResourceID, inRsrcDirWTrailingSeparator);
    }

    /**
     * Virtual manifests read from a caller-given directory and have no accessor. Stream and
     * backref calls on them throw.
     */
    private RsrcManifest(ResourceID inResourceID, String inRsrcDirWTrailingSeparator)
      throws ResourceException
    {
        mIsVirtual = true;
        mIsOnServer = false;
        mAccessor = null;
        mResourceID = inResourceID;
        mRsrcDirWTrailingSeparator = inRsrcDirWTrailingSeparator;
        mMetaMetaData = readMetaMetaData(mRsrcDirWTrailingSeparator);
        mMetaDataCache = new MetaDataCache(mMetaMetaData.mPerSegMetaMetaDatas, mRsrcDirWTrailingSeparator);
    }

    /* ================================================================== *
     * Error State
     * ================================================================== */

    public void setInvalid()
    {
        mIsValid = false;
    }

    public boolean isValid()
    {
        return mIsValid;
    }

    // Ivar must be set to false with "setInvalid" if this call is going to do anything
    void verifyValid()
      throws ResourceException
    {
        if ( ! isValid() )
        {
            throw new ResourceException(
                "rsrc.msg0313");
        }
    }

    /* ================================================================== *
     * Misc Functions
     * ================================================================== */

    public ResourceID getResourceID()
      throws ResourceException
    {
        verifyValid();
        return mResourceID;
    }

    /**
     * Return a new iterator over the resource entry objects within this resource.
     * Each iterator starts at the beginning of the entry list.
     */
    public ResourceEntryIterator getEntryIterator()
      throws ResourceException
    {
        verifyValid();
        return new ResourceEntryIterator(SegIter.makeIter(Key.sKey, this));
    }
    
    /**
     * Don't call this on null strings, or one of your inputs was null already.
     */
    public static int compare(String inStr1, String inStr2)
    {
        // Convert both paths to forward slashes....
        String theStr1 = inStr1.replace('\\', '/');
        String theStr2 = inStr2.replace('\\', '/');

        // Compare each part between slashes
        int theIdx1 = 0, theIdx2 = 0;
        while (true)
        {
            // Search for the separators
            theIdx1 = theStr1.indexOf('/');
            theIdx2 = theStr2.indexOf('/');
            
            // if we're pointing at the end of both strings.
            if (theIdx2 < 0 && theIdx1 < 0)
            {
                // Compare the tails
                return dictCompare(theStr1, theStr2);
            }
            // if we're pointing at the end of one string
            else if (theIdx2 < 0 || theIdx1 < 0)
            {
                // Fall out of the loop to avoid multiple continue location problems
                break;
            }
            // We're not pointing at the end of either string
            else
            {
                // Compare the first parts
                int cmp = dictCompare(theStr1.substring(0,theIdx1), theStr2.substring(0,theIdx2));
                
                // If they differed, return difference
                if (cmp != 0) return cmp;
                
                // Trim the matched characters
                theStr1 = theStr1.substring(theIdx1+1);
                theStr2 = theStr2.substring(theIdx2+1);
            }
        }
        
        // we're pointing at the end of one string
        if (theIdx2 >= 0) // if we're pointing at the end of theStr1
        {
            theStr2 = theStr2.substring(0,theIdx2+1); // Grab everything up to the slash
            return dictCompare(theStr1, theStr2);         // compare and return
        }
        else // we're pointing at the end of theStr2
        {
            theStr1 = theStr1.substring(0,theIdx1+1); // Grab everything up to the slash
            return dictCompare(theStr1, theStr2);         // compare and return
        }
    }

    public static int dictCompare(String inStr1, String inStr2)
    {
        int theResult = inStr1.compareToIgnoreCase(inStr2);
        return
            theResult == 0 ?
                inStr1.compareTo(inStr2) :
                theResult;
    }

    public long getNumEntries()
      throws ResourceException
    {
        verifyValid();        
        return mMetaMetaData.mNumSubFiles;
    }
    
    /**
     * Get an input stream for reading from the passed in resource entry's data.
     * Don't call this on resource entries that aren't files
     */
    public InputStream getInputStream(ResourceEntry inResourceEntry)
      throws ResourceException
    {
        // Only file entries have a data cluster.
        if ( ! inResourceEntry.getType().equals(SubnodeType.FILE) )
        {
            throw new ResourceException(
                "rsrc.msg0316");
        }
        return getInputStream(inResourceEntry.getRelPathWFwdSlashes());
    }

    /**
     * Get an input stream for reading from the passed in resource entry's data.
     * Don't call this on resource entries that aren't files
     */
    public InputStream getInputStream(String inRelPath)
      throws ResourceException
    {
        // Returns null only when the backref manifest is missing and this is not the server.
        // Compressed clusters are returned through a decompressing stream.
        RawClusterStream theRawClusterStream = getRawClusterStream(Key.sKey, inRelPath);
        if ( theRawClusterStream == null ) return null;
        if ( theRawClusterStream.getCompression() )
        {
            return new DecompressionInputStream(theRawClusterStream);
        } else
        {
            return theRawClusterStream;
        }
    }

    /**
     * Get a stream for reading from a resource entry.  If the stream is backreffed,
     * the backref stream is returned.
     * Don't call this on resource entries that aren't files
     *
     * If the backref manifest can't be found, this throws on the server and
     * returns null elsewhere.
     */
    public RawClusterStream getRawClusterStream(Object inKey, final String inRelPath)
      throws ResourceException
    {
        // A virtual manifest has no accessor to register streams with or to resolve backrefs
        // through.
        if (mIsVirtual) MiscUtils.throwUPE(1340481L);
        verifyValid();
        // If the segment is backrefed, then we will open a manifest on the backref and return a stream from it...
        RsrcManifest theRsrcManifest = this;


        SegEntry theSegEntry = getFirstClusterSegEntry(Key.sKey, inRelPath);
        if ( theSegEntry == null )
        {
            throw new ResourceException(
                "rsrc.NO_SUCH_ENTRY",
                new Object[] { inRelPath });
        }
        // The data for a backreffed entry lives in another version's manifest, so the stream is
        // opened there.
        VersionNumber theBackRef = theSegEntry.getBackRef();
        if (theBackRef != null)
        {
            theRsrcManifest = getBackManifest(theBackRef);
            if (theRsrcManifest == null)
            {
                // Off the server a missing backref version is not an error, and callers get null.
                if (mIsOnServer)
                {
                    throw new ResourceException(
                        "rsrc.msg0317",
                        new Object[] { inRelPath });
                }
                else
                {
                    return null;
                }
            }
        }
        try
        {
            final RawClusterStream theStream =
                new RawClusterStream(theRsrcManifest, inRelPath) {
                    /**
                     * Closes this stream
                     */
                    public void close()
                      throws IOException
                    {
                        mAccessor.streamClosed(this);
                        super.close();
                    }
                };
            // The accessor tracks open streams. If registration fails, the stream is closed here
            // so the file is not left open. Close also reports it as closed.
            boolean success = false;
            try {
                mAccessor.streamOpened(theStream);
                success = true;
                return theStream;
            } finally {
                if (!success)
                {
                    // The close call needs to be within the finally
                    // to prevent any weird exceptions from bypassing it...
                    try
                    {
                        theStream.close();
                    } catch (IOException e)
                    {
                        if ( Logger.isErrorEnabled(this) )
                        {
                            Logger.error(
                                "Unable to clean up accessor stream",
                                this);
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new ResourceException(e);
        }
    }
    
    
    /**
     * Returns the backref manifest for the given version, and caches the manifest in this manifest object.
     * Returns null if the accessor has no manifest for that version.
     */
    RsrcManifest getBackManifest(VersionNumber inVersionNumber)
      throws ResourceException
    {
        // Backref manifests are cached per version number. A null result is not cached, so a
        // missing version is asked for again on every call.
        if (mIsVirtual) MiscUtils.throwUPE(1340482L);
        RsrcManifest theBackManifest = (RsrcManifest)mBackrefManifests.get(inVersionNumber);
        if (theBackManifest == null)
        {
            // Only virtual manifests have a null accessor, and the check above already rejects
            // those.
            if (mAccessor == null)
            {
                throw new ResourceException(
                    "rsrc.msg0423");
            }
            theBackManifest = mAccessor.getBackRsrcManifest(this, inVersionNumber);
            if (theBackManifest == null) return null;
            mBackrefManifests.put(inVersionNumber, theBackManifest);
        }
        return theBackManifest;
    }
    
    /**
     * Makes a stream that contains the segment data of the entry.
     */
    InputStream getRawSegStream(SegEntry inSegEntry)
      throws ResourceException
    {
        // The segment data file is shared by many entries. This returns only this entry's bytes.
        verifyValid();
        // Try to open the data segment the entry is in
        File theDataFile = getDataSegLoc(inSegEntry.getDataSegNum(), mRsrcDirWTrailingSeparator);
        try
        {
            FileInputStream theInStream = new FileInputStream(theDataFile);
            
            //
            // Skip to the first data item
            //
            long theBytesToSkip = inSegEntry.getFirstSegByteIdx();
            // skip() may skip fewer bytes than asked for, so it loops until the entry's first byte
            // is reached.
            while (theBytesToSkip > 0)
            {
                theBytesToSkip -= theInStream.skip(theBytesToSkip);
            }
            //
            // This wrapper stream limits reading to the entry's byte range
            // within the segment.
            //
            long theNumBytesToRead = inSegEntry.getLastSegByteIdx() - inSegEntry.getFirstSegByteIdx();
            return new StreamInSegment(theInStream, theNumBytesToRead, 0);
        }
        catch (IOException e)
        {
            throw new ResourceException(e);
        }
   }
    

    public MetaMetaData getMetaMetaData(Object inKey)
    {
        TransPackageKeys.verifyResourceKey(inKey);
        return mMetaMetaData;
    }

    SegmentMetaData getSegmentMetaData(int inSegmentIdx)
      throws ResourceException
    {
        return mMetaDataCache.getSegment(inSegmentIdx);
    }


    /**
     * Gets the segEntry at the same rel path if its compression, size and md5 match,
     * otherwise returns null
     */
    public SegEntry findBackrefableData(Object inKey, SegEntry inSegEntry)
      throws ResourceException
    {
        return
            findBackrefableClusterStart(
                inKey,
                inSegEntry.getRelPathWFwdSlashes(),
                inSegEntry.getCompression(),
                inSegEntry.getUncompressedFileSize(),
                inSegEntry.getFileMd5PerCompressionSetting());
    }

    /**
     * Gets the segEntry at the same rel path if its compression, size and md5 match,
     * otherwise returns null
     */
    public SegEntry findBackrefableData(Object inKey, RelPathInfo inInfo)
      throws ResourceException
    {
        return
            findBackrefableClusterStart(
                inKey,
                inInfo.mRelPath,
                inInfo.mCompressed,
                inInfo.mUncompressedSize,
                inInfo.mFileMd5PerCompressionSetting);
    }

    /**
     * Returns the entry at inRelPath if its compression, uncompressed size and md5
     * agree with the given ones, otherwise null.
     */
    private SegEntry findBackrefableClusterStart(
        Object inKey,
        String inRelPath,
        boolean inIsCompressed,
        long inUncompressedFileSize,
        byte[] inFileMd5)
      throws ResourceException
    {
        TransPackageKeys.verifyResourceKey(inKey);
        SegIter theIter = SegIter.makeIter(Key.sKey, this);
        theIter.setRelPathAsNext(inRelPath);
        SegEntry theEntry = theIter.getNextSegEntry();
        // Arrays.equals treats two null digests as equal.
        if (theEntry != null &&
            theEntry.getCompression() == inIsCompressed &&
            theEntry.getUncompressedFileSize() == inUncompressedFileSize &&
            Arrays.equals(theEntry.getFileMd5PerCompressionSetting(), inFileMd5) )
            return theEntry;
        else
            return null;
    }


    /**
     * Null perms stay null. Both the digest and the extra field are left null in the entry.
     */
    public static ResourceEntry makeResourceEntry(SegEntry inSegEntry)
    {
        NodePerms thePerms = inSegEntry.getPerms();
        if ( thePerms != null )
        {
            thePerms = thePerms.duplicate();
        }
        return
            new ResourceEntry(
                inSegEntry.getRelPathWFwdSlashes(),
                inSegEntry.getUncompressedFileSize(),
                inSegEntry.getTime(),
                inSegEntry.getType(),
                null,
                thePerms,
                null,
                inSegEntry.getLinkTarget());
    }

    /**
     * Returns null if there's no such entry
     */
    public ResourceEntry getEntry(String inRelPath)
      throws ResourceException
    {
        // Null when the path is not in this resource.
        SegEntry theSegEntry = getFirstClusterSegEntry(Key.sKey, inRelPath);
        if ( theSegEntry == null ) return null;
        return makeResourceEntry(theSegEntry);
    }

    /**
     * Get the cluster's segment desc, or null if it doesn't exist.
     */
    public int[] getFirstClusterSegDesc(Object inKey, String inRelPath)
      throws ResourceException
    {
        TransPackageKeys.verifyResourceKey(inKey);
        return mMetaDataCache.getFirstClusterSegDesc(inRelPath);
    }

    /**
     * Get the cluster's segment entry, or null if it doesn't exist.
     */
    public SegEntry getFirstClusterSegEntry(Object inKey, String inRelPath)
      throws ResourceException
    {
        // The descriptor is {segment index, entry index in that segment}.
        int[] theFirstClusterSegDesc = getFirstClusterSegDesc(inKey, inRelPath);
        if ( theFirstClusterSegDesc == null ) return null;
        SegmentMetaData theSegMetaData = getSegmentMetaData(theFirstClusterSegDesc[0]);
        SegEntry theSegEntry = theSegMetaData.mEntries[theFirstClusterSegDesc[1]];
        // A sanity check: the descriptor must point at an entry with exactly the requested path.
        if ( ! theSegEntry.getRelPathWFwdSlashes().equals(inRelPath) )
        {
            if ( Logger.isErrorEnabled(this) )
            {
                Logger.error("wrong relpath returned: wanted " + inRelPath + " but got " + theSegEntry.getRelPathWFwdSlashes(), this);
            }
            MiscUtils.throwUPE(1340491L);
        }
        return theSegEntry;
    }

    /* Routines that returns info about this resource manifest. */
    
    public String getCheckinOSName()
    {
        return mMetaMetaData.mSourceOSName;
    }

    public String getTopLevelRsrcName()
    {
        return mMetaMetaData.mResourceTopLevelName;
    }

    public static final String getOSName()
    {
        // Cygwin systems have an os.name of CYGWIN_NT-....;  report
        // them all under one name.
        if (PlatformUtil.isCygwin())
        {
            return "Cygwin";
        }
        else
        {
            return System.getProperty("os.name");
        }
    }
 
    /**
     * Get the number of segments in this resource.
     */
    int getNumSegments()
    {
        return mMetaMetaData.mPerSegMetaMetaDatas.length;
    }

    /**
     * False when the resource has no segments.
     */
    public boolean hasAnyBackRefs() {
        int theNumSegs = mMetaMetaData.mPerSegMetaMetaDatas.length;
        for (int i = 0; i < theNumSegs; i++)
        {
            if (mMetaMetaData.mPerSegMetaMetaDatas[i].mHasBackRefs)
            {
                return true;
            }
        }
        return false;
    }

    /* ================================================================== *
     * Impl
     * ================================================================== */

    /**
     * The root directory of all resources.
     */
    public static StringBuffer getSuvaResourcesDirWTrailingSeparator(String inAbsRepoRootStringWTrailingSeparator)
    {
        StringBuffer theSB = new StringBuffer();
        theSB.append(inAbsRepoRootStringWTrailingSeparator);
        theSB.append(SUVA_RESOURCES_DIR_NAME);
        theSB.append(File.separator);
        return theSB;
    }

    /**
     * Full path to a resource, given the abs root of the repository.
     */
    public static String getResourceIDDirWTrailingSeparator(Object inKey, String inAbsRepoRootStringWTrailingSeparator, ResourceID inResourceID)
    {
        TransPackageKeys.verifyResourceKey(inKey);
        StringBuffer theSB = getSuvaResourcesDirWTrailingSeparator(inAbsRepoRootStringWTrailingSeparator);
        String theIDString = inResourceID.toString();
        int theIDLength = theIDString.length();
        theSB.append(theIDString.substring(theIDLength - 6, theIDLength - 4));
        theSB.append(File.separator);
        theSB.append(theIDString.substring(theIDLength - 4, theIDLength - 2));
        theSB.append(File.separator);
        theSB.append(theIDString.substring(theIDLength - 2));
        theSB.append(File.separator);
        theSB.append(inResourceID);
        theSB.append(File.separator);
        return theSB.toString();
    }

    /**
     * Name of the SuvaResources directory. See getResourceIDDirWTrailingSeparator
     */
    public static String getSuvaRsrcDirName(Object inKey)
    {
        TransPackageKeys.verifyResourceKey(inKey);
        return SUVA_RESOURCES_DIR_NAME;
    }

    public static File getMetaMetaDataLoc(Object inKey, String inRsrcDirStrWTrailingSeparator)
    {
        TransPackageKeys.verifyResourceKey(inKey);
        return new File(inRsrcDirStrWTrailingSeparator + METAMETADATA_FILE_NAME);
    }


    /**
     * Meta data directory within resource dir.
     */
    public static String getSegMetaDataDirString(Object inKey, String inRsrcDirStrWTrailingSeparator)
    {
        TransPackageKeys.verifyResourceKey(inKey);
        return inRsrcDirStrWTrailingSeparator + METADATA_DIR_NAME;
    }

    /**
     * See getSegMetaDataDirString.
     */
    private static File getSegMetaDataLoc(int inSegIdx, String inRsrcDirWTrailingSeparator)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getSegMetaDataDirString(Key.sKey, inRsrcDirWTrailingSeparator));
        sb.append(File.separator);
        String theSegName = "" + inSegIdx;
        sb.append(LEADING_ZEROS.substring(theSegName.length()));
        sb.append(theSegName);
        return new File(sb.toString());
    }

    /**
     * Data directory within resource dir.
     */
    public static String getSegDataDirString(Object inKey, String inRsrcDirStrWTrailingSeparator)
    {
        TransPackageKeys.verifyResourceKey(inKey);
        return inRsrcDirStrWTrailingSeparator + DATA_DIR_NAME;
    }

    /**
     * See getSegDataDirString.
     */
    private static File getDataSegLoc(int inDataSegIdx, String inRsrcDirStrWTrailingSeparator)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getSegDataDirString(Key.sKey, inRsrcDirStrWTrailingSeparator));
        sb.append(File.separator);
        String theSegName = "" + inDataSegIdx;
        sb.append(LEADING_ZEROS.substring(theSegName.length()));
        sb.append(theSegName);
        return new File(sb.toString());
    }

    /**
     * The MetaMetaData file must exist and hold one serialized MetaMetaData, or this fails.
     */
    private static MetaMetaData readMetaMetaData(String inRsrcDirWTrailingSeparator)
      throws ResourceException
    {
        final File theMetaMetaDataFile = getMetaMetaDataLoc(Key.sKey, inRsrcDirWTrailingSeparator);
        MetaMetaData theMetaMetaData =
            (MetaMetaData)
                new StreamClosure()
                  {
                    public Object innerExec()
                      throws ClassNotFoundException, IOException
                    {
                        return new ObjectInputStream(
                            addInput(theMetaMetaDataFile)).readObject();
                    }
                  }.exec();
        // Records the file's on-disk size on the loaded object.
        theMetaMetaData.mMetaMetaSize = theMetaMetaDataFile.length();
        return theMetaMetaData;
    }
    
    private static SegmentMetaData readSegMetaData(int inSegIdx, String inRsrcDirWTrailingSeparator)
      throws ResourceException
    {
        final File theSegMetaDataFile =
            getSegMetaDataLoc(
                inSegIdx,
                inRsrcDirWTrailingSeparator);
        
        return (SegmentMetaData)
            new StreamClosure()
              {
                public Object innerExec()
                  throws ClassNotFoundException, IOException
                {
                    return new ObjectInputStream(
                        addInput(theSegMetaDataFile)).readObject();
                }
              }.exec();
    }


    //
    // Returns the size of the metametadata file
    //
    public static long writeMetaMetaData(
        final MetaMetaData inMetaMetaData,
        String inRscDirWTrailingSeparator)
      throws ResourceException
    {
        final File theMetaMetaDataFile =
            getMetaMetaDataLoc(Key.sKey, inRscDirWTrailingSeparator);
        // Creates the resource directory on first write.
        theMetaMetaDataFile.getParentFile().mkdirs();

        new StreamClosure()
          {
            public Object innerExec()
              throws IOException
            {
                ObjectOutputStream theObjOutStream = new ObjectOutputStream(
                    addOutput(theMetaMetaDataFile));
                theObjOutStream.writeObject(inMetaMetaData);
                return null;
            }
          }.exec();
        // The size after exec() returns, which is the length reported to the caller.
        return theMetaMetaDataFile.length();
    }

    public static long writeSegMetaData(
        final SegmentMetaData inSegmentMetaData,
        int inSegIdx,
        String inRsrcDirWTrailingSeparator)
      throws ResourceException
    {
        final File theSegMetaDataFile =
            getSegMetaDataLoc(
                inSegIdx,
                inRsrcDirWTrailingSeparator);
        // Creates the MetaData directory on first write.
        theSegMetaDataFile.getParentFile().mkdirs();
        new StreamClosure() {
            public Object innerExec()
              throws IOException
            {
                ObjectOutputStream theObjOutStream = new ObjectOutputStream(
                    addOutput(theSegMetaDataFile));
                theObjOutStream.writeObject(inSegmentMetaData);
                return null;
            }
          }.exec();
        return theSegMetaDataFile.length();
    }

    /**
     * Appends exactly inNumBytesToWrite bytes from inStream to a data segment.
     * inExpectedSizeBeforeWrite must equal the file's current length. A value of 0 means the file
     * must not exist yet and is created here.
     */
    public static void addBytesToDataSeg(
        final InputStream inStream,
        int inDataSegNum,
        String inRsrcDirWTrailingSeparator,
        long inExpectedSizeBeforeWrite,
        final long inNumBytesToWrite)
      throws ResourceException
    {
        final File theDataSegFile = getDataSegLoc(inDataSegNum, inRsrcDirWTrailingSeparator);
        theDataSegFile.getParentFile().mkdirs();

        // A zero size means a new segment. An existing file would make the final length check
        // meaningless.
        if ( inExpectedSizeBeforeWrite == 0 )
        {
            if ( theDataSegFile.exists() )
            {
                MiscUtils.throwUPE(1340495L);
            }
            boolean didCreate;
            try
            {
                didCreate = theDataSegFile.createNewFile();
            } catch (IOException e)
            {
                throw new ResourceException(e);
            }
            if ( ! didCreate )
            {
                throw new ResourceException("rsrc.CANT_MAKE_DATA_SEG", new Object [] { theDataSegFile.getAbsolutePath() });
            }
        }
        else
        {
            // Refuses to append when another writer has changed the segment since the caller
            // measured it.
            if ( theDataSegFile.length() != inExpectedSizeBeforeWrite )
            {
                MiscUtils.throwUPE(5072119L);
            }
        }

        new StreamClosure()
          {
            public Object innerExec()
              throws ResourceException, IOException
            {
                Util.copyStream(
                    new StreamInSegment(
                        inStream,
                        inNumBytesToWrite),
                    addOutputAppended(theDataSegFile));
                return null;
            }
          }.exec();

        // For example, an expected size of 4096 plus 1000 bytes must leave 5096. A short input
        // stream or a partial write ends up here.
        if (
            theDataSegFile.length() != inExpectedSizeBeforeWrite + inNumBytesToWrite )
        {
            if ( Logger.isErrorEnabled(RsrcManifest.class) )
            {
                Logger.error("Unexpected data " +
                    theDataSegFile.length() +
                    " " +
                    inExpectedSizeBeforeWrite +
                    " " +
                    inNumBytesToWrite,
                    RsrcManifest.class);
            }
            MiscUtils.throwUPE(1340496L);
        }
    }

    /**
     * A hook for testing: marks a resource directory as "system" by writing
     * a marker file holding the resource's string form.
     */
    public static void tagRsrcFolderAsSys(File theFinalTargetDir, String inResourceToString)
    {
        File theSysMarker = new File(theFinalTargetDir, SYS_TAG);
        try
        {
            // Uses the platform default charset, as forTestOnly_getResourceToString does when
            // reading it back.
            ResourceFileUtils.writeStreamToFile(theSysMarker, System.currentTimeMillis(), new ByteArrayInputStream(inResourceToString.getBytes()));
        } catch (ResourceException e)
        {
            // This code is for internal test use only, so just write a warning if
            // we can't write our little file...
            if ( Logger.isWarnEnabled(RsrcManifest.class.getName()) )
            {
                Logger.warn(
                    "Unable to write system marker for test suit: " + theFinalTargetDir,
                    RsrcManifest.class.getName());
            }
        }
    }

    public static File[] forTestOnly_ListSysRsrcDirs(File inDir)
    {
        Vector theSysRsrcDirs = new Vector();
        forTestOnly_CollectSysRsrcDirs(inDir, theSysRsrcDirs);
        return (File[]) theSysRsrcDirs.toArray(new File[0]);
    }

    /**
     * Recursion stops at a marked directory and at any resource directory (one holding
     * MetaMetaData). Below those, it never descends.
     */
    private static void forTestOnly_CollectSysRsrcDirs(File inDir, Vector ioDirVec)
    {
        File theSysMarker = new File(inDir, SYS_TAG);
        if ( theSysMarker.isFile() )
        {
            ioDirVec.add(inDir);
        }
        else
        {
            File theMetaMetaDataFile = new File(inDir, METAMETADATA_FILE_NAME);
            if ( ! theMetaMetaDataFile.isFile() )
            {
                File[] theSubFiles = inDir.listFiles();
                // listFiles() returns null for an unreadable path or a path that is not a
                // directory.
                if (theSubFiles == null) return;
                for (int i = 0; i < theSubFiles.length; i++)
                {
                    File theSubFile = theSubFiles[i];
                    if ( theSubFile.isDirectory() )
                    {
                        forTestOnly_CollectSysRsrcDirs(theSubFile, ioDirVec);
                    }
                }
            }
        }
    }
    public static String forTestOnly_getResourceToString(Object inKey, File inRsrcDir)
      throws ResourceException
    {
        TransPackageKeys.verifyResourceKey(inKey);
        final File theSysMarkerFile = new File(inRsrcDir, SYS_TAG);
        return (String)new StreamClosure()
        {
            public Object innerExec() throws Exception
            {
                // Reads the whole marker file, whose length must fit in an int.
                byte[] theBytes = new byte[(int)theSysMarkerFile.length()];
                ResourceFileUtils.readStreamToBytes(addInput(theSysMarkerFile), theBytes);
                return new String(theBytes);
            }
        }.exec();
    }

    /**
     * A cache of segment meta data.
     */
    private static class MetaDataCache
    {
        /**
         * One cached segment plus a searcher over its entry paths, using the same order as
         * compare().
         */
        private static class CacheObject
        {
            SegmentMetaData mSegMetaData;
            StringSearcher mSingleSegSearcher;
            int mMetaSegIdx;

            CacheObject(int inSegIdx, final SegmentMetaData inSegMetaData)
            {
                mMetaSegIdx = inSegIdx;
                mSegMetaData = inSegMetaData;
                mSingleSegSearcher = new StringSearcher()
                  {
                    public int getNumStrings()
                    {
                        return inSegMetaData.mEntries.length;
                    }

                    public String get(int inIdx)
                    {
                        return inSegMetaData.mEntries[inIdx].getRelPathWFwdSlashes();
                    }

                    public int compare(String inStr1, String inStr2)
                    {
                        return RsrcManifest.compare(inStr1, inStr2);
                    }
                  };
            }
        }

        private LinkedList mCacheMRU = new LinkedList();
        private HashMap mCachedByInts = new HashMap();
        private int mMaxCacheElems = 3;
        private StringSearcher mMultiSegSearcher;
        private OneSegMetaMetaData[] mPerSegMetaMetaDatas;
        private String mRsrcDirWTrailingSeparator;

        MetaDataCache(final OneSegMetaMetaData[] inPerSegMetaMetaDatas, String inRsrcDirWTrailingSeparator)
        {
            mPerSegMetaMetaDatas = inPerSegMetaMetaDatas;
            mRsrcDirWTrailingSeparator = inRsrcDirWTrailingSeparator;
            // Searches over each segment's first entry path, and needs no segment reads.
            mMultiSegSearcher = new StringSearcher()
              {
                public int getNumStrings()
                {
                    return inPerSegMetaMetaDatas.length;
                }

                public String get(int inIdx)
                {
                    return inPerSegMetaMetaDatas[inIdx].mFirstEntryString;
                }

                public int compare(String inStr1, String inStr2)
                {
                    return RsrcManifest.compare(inStr1, inStr2);
                }
            };
        }

        /**
         * Finds the segment whose first entry is the greatest one <= inRelPath.
         * If that segment's first entry is inRelPath continuing a cluster, the
         * cluster starts at the last entry of the previous segment instead.
         */
        synchronized int[] getFirstClusterSegDesc(String inRelPath)
          throws ResourceException
        {
            // Finds the segment whose first entry is the greatest one not after inRelPath in
            // compare() order, or -1 when inRelPath sorts before every segment or there are no
            // segments. The result is {segment index, entry index}.
            int theClosestIdx = mMultiSegSearcher.getFirstMaxIdxLTE(inRelPath);
            if ( theClosestIdx == -1 ) return null;
            CacheObject theCacheObj = cacheSegment(theClosestIdx);
            if ( theCacheObj == null )
            {
                MiscUtils.throwUPE(1340492L);
            }
            // Search this segment unless its first entry is inRelPath continuing a cluster
            // (cluster index not 0). An empty segment also falls through to the previous segment.
            if (
                theCacheObj.mSegMetaData.mEntries.length > 0 &&
                    (
                        ! theCacheObj.mSegMetaData.mEntries[0].getRelPathWFwdSlashes().equals(inRelPath) ||
                        theCacheObj.mSegMetaData.mEntries[0].getClusterIdx() == 0) )
            {
                int theEntryIdx = theCacheObj.mSingleSegSearcher.getFirstExactMatch(inRelPath);
                if ( theEntryIdx == -1 ) return null;
                return new int[] { theClosestIdx, theEntryIdx };
            }
            else if ( theClosestIdx > 0 )
            {
                // With a limit of 3, this segment and the one just cached both stay resident for
                // the rest of this call.
                theCacheObj = cacheSegment(theClosestIdx - 1);
                if ( theCacheObj == null )
                {
                    MiscUtils.throwUPE(5072118L);
                }
                int theLastEntryIdx = theCacheObj.mSegMetaData.mEntries.length - 1;
                if (
                    theCacheObj.mSegMetaData.mEntries.length > 0 &&
                    theCacheObj.mSegMetaData.mEntries[
                        theLastEntryIdx
                    ].getRelPathWFwdSlashes().equals(inRelPath) )
                {
                    // Entries of one cluster share a rel path, so the first exact match is the
                    // cluster start, not the last entry.
                    int theEntryIdx = theCacheObj.mSingleSegSearcher.getFirstExactMatch(inRelPath);
                    if ( theEntryIdx == -1 )
                    {
                        MiscUtils.throwUPE(1340493L);
                    }
                    return new int[] { theClosestIdx - 1, theEntryIdx };
                }
            }
            // This is reached for an index-0 continuation, or when the previous segment does not
            // end with inRelPath.
            return null; // not in this resource!
        }


        /**
         * Null for an index past the last segment.
         */
        SegmentMetaData getSegment(int inSegmentIdx)
          throws ResourceException
        {
            CacheObject theCacheObject = cacheSegment(inSegmentIdx);
            return theCacheObject != null ?
                theCacheObject.mSegMetaData :
                null;
        }

        /**
         * LRU of at most mMaxCacheElems (3) segments. An index past the last segment returns null,
         * and a negative index throws. Reading a segment happens before eviction, so a failed read
         * leaves the cache untouched.
         */
        private synchronized CacheObject cacheSegment(int inSegmentIdx)
          throws ResourceException
        {
            // Indexes at or past the segment count are reported as absent, not as errors.
            if ( inSegmentIdx >= mPerSegMetaMetaDatas.length ) return null;
            if ( inSegmentIdx < 0 )
            {
                MiscUtils.throwUPE(1340494L);
            }
            Integer theKey = new Integer(inSegmentIdx);
            CacheObject theAlreadyCachedObj = (CacheObject)mCachedByInts.get(theKey);
            if (theAlreadyCachedObj != null)
            {
                // A hit moves the entry to the front, so the tail is always the least recently
                // used.
                mCacheMRU.remove(theAlreadyCachedObj);
                mCacheMRU.addFirst(theAlreadyCachedObj);
                return theAlreadyCachedObj;
            }
            SegmentMetaData theSegmentMetaData =
                RsrcManifest.readSegMetaData(
                    inSegmentIdx,
                    mRsrcDirWTrailingSeparator);
            // Evict before inserting so the size never goes above the limit. Both the list and the
            // map must drop the entry, or they go out of step.
            while ( mCacheMRU.size() >= mMaxCacheElems )
            {
                CacheObject theCacheObjToRmv = (CacheObject)mCacheMRU.removeLast();
                mCachedByInts.remove(new Integer(theCacheObjToRmv.mMetaSegIdx));
            }
            CacheObject theNewCacheObject = new CacheObject(
                                                    inSegmentIdx,
                                                    theSegmentMetaData);
            mCacheMRU.addFirst(theNewCacheObject);
            mCachedByInts.put(new Integer(theNewCacheObject.mMetaSegIdx), theNewCacheObject);
            return theNewCacheObject;
        }
    }
}
