package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.Resource;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.RsrcPush;
import com.ellebex.rolloutexpress.resource.RsrcPushImpl;
import com.ellebex.rolloutexpress.resource.VersionMap;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLocalException;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.TransPackageKeys;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.ZipOutputStream;

abstract public class ResourceAccessor
    implements Messages
{
    /**
     * Is this a MS?
     */
    private boolean mIsMS;

    /**
     * Central management of resource content for running a transaction/transmission.
     */
    private ResourceSubsysImpl mRsrcCtx = null;

    /**
     * Stores all of the resources cracked open by this accessor for use.
     */
    private HashMap mRsrcAccessBlocks = null;

    /**
     * Validity boolean. <code>false</code> means that resources are not available.
     */
    private boolean mValid = false;

    /**
     * Stores all of the temporary file blocks for this accessor.
     */
    private ArrayList mTmpFileBlocks = null;

    /**
     * The forward deletion mapping.  Each entry in this map represents
     * a resource that was backported and later deleted.
     */
    private VersionMap mFwdDeletionMap;

    /**
     * A collection of InputStreams that are open on this transactional
     * resource accessor.
     */
    private HashSet mRawClusterStreams = null;

    /**
     * Constructs a new instance given the resource subsystem.
     */
    public ResourceAccessor(ResourceSubsystem inResourceSubsystem)
    {
        this(inResourceSubsystem.getImpl(Key.sKey), null);
    }

    /**
     * Constructs a new instance.
     */
    public ResourceAccessor(ResourceSubsysImpl inRsrcCtx,
                            VersionMap inFwdDeletionMap)
    {
        mRsrcCtx = inRsrcCtx;
        mIsMS = inRsrcCtx.isServer();
        mFwdDeletionMap = inFwdDeletionMap;
        // An empty map is substituted so lookups in getBackRsrcManifest never see a null map.
        if ( mFwdDeletionMap == null )
            mFwdDeletionMap = new VersionMap();
    }

    /**
     * Returns the resource subsystem implementation that is
     * backing this resource accessor.
     */
    public ResourceSubsysImpl getResourceSubsysImpl()
    {
        return mRsrcCtx;
    }

    /*
     * Validates resource access.  Throws if resource access is disallowed.
     * @throws ResourceException If the "validate access" test fails.
     */
    void validateAccess()
        throws ResourceException
    {
        synchronized ( this ) {
            // Access is allowed only between beginUse and the start of endUse.
            if ( ( mRsrcAccessBlocks == null ) || !mValid )
                throw new ResourceException("rsrc.msg0308");
        }
    }

    /**
     * Records the fact that an InputStream has been opened.
     * If no access session is active, an exception is thrown.
     */
    void streamOpened( RawClusterStream inStream )
        throws ResourceException
    {
        synchronized ( this ) {
            // Streams may be opened only while a session is active. After endUse has snapshotted
            // the set, it is null and registration fails.
            if ( mRawClusterStreams == null )
                MiscUtils.throwUPE( 1340488L );
            mRawClusterStreams.add( inStream );
        }
    }

    /**
     * Records the fact that an InputStream has been closed.
     */
    void streamClosed( RawClusterStream inStream )
    {
        synchronized ( this ) {
            // A null set means endUse already owns the remaining streams and is closing them.
            if ( mRawClusterStreams != null ) {
                mRawClusterStreams.remove( inStream );
            }
        }
    }

    /**
     * Direct Subclasses must implement this method to do the actual work.
     */
    public abstract Object innerAccess()
        throws ResourceException;

    /**
     * Runs innerAccess within a resource access session.
     */
    public final Object access()
        throws ResourceException
    {
        beginUse( Key.sKey );

        Object theResult = null;
        // endUse runs even when innerAccess throws. If beginUse itself throws, no session was
        // opened and endUse is not called.
        try {
            theResult = innerAccess();
        }
        finally {
            endUse( Key.sKey );
        }
        return theResult;
    }

    /**
     * Begins a resource access session.
     * @param inKey The interface key for using the resource accessor.
     * @throws ResourceException If the Resource Access session is already in
     * progress, or if the interface key parm does not contain the proper key.
     */
    public void beginUse( Object inKey )
        throws ResourceException
    {
        TransPackageKeys.verifyResourceKey( inKey );

        synchronized ( this ) {
            // Only one session may be open per accessor at a time.
            if ( mRsrcAccessBlocks != null )
                throw new ResourceException( "rsrc.msg0309" );

            mRsrcAccessBlocks = new HashMap();
            mTmpFileBlocks = new ArrayList();
            mRawClusterStreams = new HashSet();
            mValid = true;
        }
    }

    /**
     * Ends a resource access session.  This method will cleanup after all
     * of the resources cracked open by this session.
     * @param inKey The interface key for using the resource accessor.
     * @throws ResourceException If the interface key parm does not contain
     * the proper key.
     */
    public void endUse( Object inKey )
        throws ResourceException
    {
        TransPackageKeys.verifyResourceKey( inKey );

        // Clearing mValid first makes validateAccess fail for any caller during the rest of
        // cleanup, even though the block map is still non-null.
        synchronized ( this ) {
            // Mark the resources not valid ASAP
            // in case someone else tries to use this
            // resource after cleanup has started.
            mValid = false;
        }

        // endUse requires a session opened by beginUse, because the collections are only non-null
        // between the two calls. Each dispose failure is logged and skipped so one bad block does
        // not stop the rest from being released.
        synchronized ( mRsrcAccessBlocks ) {
        Iterator theResourceAccessBlockIter = mRsrcAccessBlocks.values().iterator();
        while ( theResourceAccessBlockIter.hasNext() ) {
            try {
                ((ResourceAccessBlock)theResourceAccessBlockIter.next()).dispose();
            }
            catch ( Exception e ) {
                if ( Logger.isErrorEnabled( this ) ) {
                    Logger.error(
                        ROXMessageManager.messageAsString(
                            "rsrc.BLOCK_CLEANUP_FAILED" ),
                        e,
                        this );
                }
            }
        }
        }
        Iterator theTmpFileBlockIter = mTmpFileBlocks.iterator();
        while ( theTmpFileBlockIter.hasNext() ) {
            try {
                ((TmpFileBlock)theTmpFileBlockIter.next()).dispose();
            }
            catch ( Exception e ) {
                if ( Logger.isErrorEnabled( this ) ) {
                    Logger.error(
                        ROXMessageManager.messageAsString(
                            "rsrc.TMP_BLOCK_CLEANUP_FAILED" ),
                        e,
                        this );
                }
            }
        }

        // We need to do the closing outside of the synchronized block,
        // but need to remove ourselves from the mRawClusterStreams pool
        // first so that streamClosed will ignore us.
        InputStream[] theInputStreamsToClose;
        synchronized ( this ) {
            theInputStreamsToClose =
                (InputStream[]) mRawClusterStreams.toArray(new InputStream[0]);
            // Nulling the stream set under the lock makes streamClosed ignore the close calls
            // below, so the snapshot can be closed without holding the monitor and without
            // changing a set while it is being read.
            mRawClusterStreams = null;
        }

        // Close all InputStreams that are still open.
        for ( int i = 0; i < theInputStreamsToClose.length; i++ )
            try {
                theInputStreamsToClose[i].close();
            }
            catch ( Exception e ) {
                if ( Logger.isErrorEnabled( this ) ) {
                    Logger.error(
                        ROXMessageManager.messageAsString(
                            "rsrc.TMP_BLOCK_CLEANUP_FAILED" ),
                        e,
                        this );
                }
            }

        synchronized ( this ) {
            // The map is cleared last because beginUse refuses a new session while it is non-null,
            // so no new session can start until all cleanup above has finished.
            mRsrcAccessBlocks = null;
        }
    }

    /**
     * Returns a RsrcManifest instance for the resource specified.
     */
    public RsrcManifest getManifest( ResourceID inResourceID,
        PushID inPushID )
        throws ResourceException
    {
        validateAccess();

        // Check to see if the push has a virtual manifest for it
        RsrcManifest theVirtualResult = null;
        // A virtual manifest from the push comes before a regular one. It is not put in
        // mRsrcAccessBlocks, so passing it to getBackRsrcManifest ends in rsrc.msg0422.
        if ( ((inPushID != null)) &&
            ((theVirtualResult = checkForVirtualRsrcManifest(inResourceID,
            inPushID)) != null) ) {
            return theVirtualResult;
        }

        // It does not, so build a regular resource access block.
        Resource theResource = mRsrcCtx.getResource( inResourceID, inPushID );
        return getResourceAccessBlock( theResource, inPushID, false ).
            getRsrcManifest();
    }

    /**
     * Returns the virtual manifest of the push for the given resource,
     * or null if there is none.
     */
    private RsrcManifest checkForVirtualRsrcManifest( ResourceID inResourceID,
        PushID inPushID )
        throws ResourceException
    {
        if ( inPushID != null ) {
            RsrcPush thePush = mRsrcCtx.getRsrcPush( inPushID );
            if ( thePush != null ) {
                return thePush.getVirtualManifest( inResourceID );
            }
        }
        return null;
    }

    /**
     * Returns the manifest of the given resource at the given back version.
     * If this is not a MS, the forward deletion map is consulted and null is
     * returned when the push does not include that version.  If this is a MS,
     * and the requested resource is not available locally, then the
     * next-highest version is returned instead.
     */
    RsrcManifest getBackRsrcManifest( RsrcManifest inManifest,
                                      VersionNumber inVersion )
        throws ResourceException
    {
        validateAccess();

        // The manifest must have come from getManifest on this accessor in the current session, or
        // this lookup throws.
        ResourceAccessBlock theBlock = findResourceAccessBlock( inManifest );
        ResourceSpec theResourceSpec =
            theBlock.getResource().getResourceSpec();
        RsrcPushImpl thePush = theBlock.getPushImpl();
        PushID thePushID = ( thePush == null ? null : thePush.getPushID() );

        if ( mRsrcCtx.isServer() ) {
            try {
                ResourceID theBackResourceID =
                    mRsrcCtx.getResourceID( theResourceSpec, inVersion, thePushID );
                return getManifest( theBackResourceID, thePushID );
            }
            catch ( ResourceNotLocalException e ) {
                // There is no resource existing that is an exact back-match
                // for the resource at the given version.  In this case, we
                // use the next-highest resource version instead.
                Resource theNextHighest =
                    mRsrcCtx.getNextHighestVersion( theResourceSpec, inVersion );
                return getManifest( theNextHighest.getResourceID(), thePushID );
            }
        }
        else {
            // check to see if this version already got deleted, in which
            // case use the later resource.
            VersionNumber theFwdVersion =
                mFwdDeletionMap.get( theResourceSpec, inVersion );
            if ( theFwdVersion != null )
                inVersion = theFwdVersion;

            // Returns null rather than throwing when the push does not carry this version.
            if ( !thePush.includesNonVirtualResource(
                theResourceSpec, inVersion ) ) {
                return null;
            }

            ResourceID theBackResourceID =
                mRsrcCtx.getResourceID( theResourceSpec, inVersion, thePushID );
            return getManifest( theBackResourceID, thePushID );
        }
    }

    /**
     * Returns a zipped content stream for the given resource.
     * Only available on a MS.
     */
    public SizedStream getZippedStream( ResourceID inResourceID )
        throws ResourceException
    {
        validateAccess();

        if ( !mIsMS ) {
            throw new ResourceException("rsrc.msg0310");
        }

        RsrcManifest theManifest =
            getManifest( inResourceID, null );

        // Get a tmpZip
        OutputStream theTmpOutputStream =
            createTmpOutputStream();  // cleaned up in endUse

        // Create a ZipPacker to create it
        ZipPacker theZipPacker =
            new ZipPacker( new ZipOutputStream( theTmpOutputStream ) );

        SegIter theIter = SegIter.makeIter( Key.sKey, theManifest );

        while ( theIter.hasMoreSubfiles() ) {
            SegEntry theSegEntry = theIter.getNextSubfile();

            InputStream theInputStream = null;
            // Only FILE entries have content. Other subnode types are packed with a null stream.
            if ( theSegEntry.getType().equals( SubnodeType.FILE ) ) {
                theInputStream =
                    theManifest.getInputStream(
                        theSegEntry.getRelPathWFwdSlashes() );
            }

            theZipPacker.packEntry(
                theSegEntry.getRelPathWFwdSlashes(),
                theSegEntry.getUncompressedFileSize(),
                theSegEntry.getTime(),
                theSegEntry.getType(),
                theInputStream,
                theSegEntry.getLinkTarget() );
        }

        // The zip must be finished before the stream is redeemed. Redeeming closes the file and
        // reads its length, so a zip that is not finished would give a short length and an
        // incomplete archive.
        theZipPacker.finish();
        return getTmpInputSizedStream( theTmpOutputStream );
    }

    /**
     * Creates a temporary file and returns an output stream on it.  The file
     * is closed and deleted when the access session ends.
     */
    private OutputStream createTmpOutputStream()
        throws ResourceException
    {
        TmpFileBlock theTmpFileBlock = new TmpFileBlock();
        mTmpFileBlocks.add( theTmpFileBlock );
        return theTmpFileBlock.mOutputStream;
    }

    /**
     * Closes the output stream, returns a sized stream with a file in
     * it.  The file gets cleaned up when the access session ends.
     */
    private SizedStream getTmpInputSizedStream( OutputStream inOutputStream )
        throws ResourceException
    {
        // The match is by object identity with the stream from createTmpOutputStream. Once
        // redeemed, a block no longer matches, so a second call with the same stream throws
        // rsrc.msg0311.
        Iterator theTmpFileBlockIter = mTmpFileBlocks.iterator();
        while ( theTmpFileBlockIter.hasNext() ) {
            TmpFileBlock theTmpFileBlock = (TmpFileBlock)theTmpFileBlockIter.next();
            SizedStream theSizedStream = theTmpFileBlock.redeem( inOutputStream );
            if ( theSizedStream != null )
                return theSizedStream;
        }

        throw new ResourceException("rsrc.msg0311");
    }

    /**
     * Cracks open a resource on behalf of this accessor.
     */
    private ResourceAccessBlock getResourceAccessBlock( Resource inResource,
        PushID inPushID,
        boolean inHonorDeleteLockMutex )
        throws ResourceException
    {
        ResourceAccessBlock theBlock;

        // The map is keyed by the manifest the block opened, which lets findResourceAccessBlock
        // map a manifest back to its block and push.
        synchronized ( mRsrcAccessBlocks ) {
            validateAccess();
            theBlock = new ResourceAccessBlock(
                this, inResource, inPushID, inHonorDeleteLockMutex, mRsrcCtx );
            mRsrcAccessBlocks.put( theBlock.getRsrcManifest(), theBlock );
        }

        return theBlock;
    }

    /**
     * Returns the access block that opened the given manifest.
     * @throws ResourceException If no such block exists.
     */
    private ResourceAccessBlock findResourceAccessBlock( RsrcManifest inManifest )
        throws ResourceException
    {
        ResourceAccessBlock theResult = null;
        synchronized ( mRsrcAccessBlocks ) {
            theResult = (ResourceAccessBlock)mRsrcAccessBlocks.get( inManifest );
        }
        if ( theResult == null )
            throw new ResourceException( "rsrc.msg0422" );
        return theResult;
    }

    /**
     * Pairs a temporary file with the stream currently open on it. First it holds the output
     * stream for writing, then, after redeem, the input stream for reading.
     */
    private class TmpFileBlock
    {
        File mFile;
        OutputStream mOutputStream;
        InputStream mInputStream;

        TmpFileBlock()
            throws ResourceException
        {
            try {
                // A null suffix makes createTempFile use ".tmp". The file lives in the default
                // temp directory until dispose deletes it.
                mFile = File.createTempFile( "tmp_", null );
                mOutputStream = new FileOutputStream( mFile );
                mInputStream = null;
            }
            catch ( IOException e ) {
                throw new ResourceException( e );
            }
        }

        SizedStream redeem( OutputStream inOutputStream )
            throws ResourceException
        {
            // Returns null for a stream owned by another block, so the caller can keep searching
            // the list.
            if ( ( inOutputStream == null ) || ( mOutputStream != inOutputStream ) )
                return null;

            try {
                mOutputStream.close();
                // Clearing the output reference stops dispose from closing it again and makes
                // later redeem calls return null.
                mOutputStream = null;
                mInputStream = new FileInputStream( mFile );
            }
            catch ( IOException e ) {
                throw new ResourceException( e );
            }
            // The length is read after the close, so it counts every byte written.
            return new SizedStream( mFile.length(), mInputStream );
        }

        void dispose()
        {
            try {
                if ( mInputStream != null )
                    mInputStream.close();
                if ( mOutputStream != null )
                    mOutputStream.close();
                mFile.delete();
            }
            catch ( IOException e ) {
                if ( Logger.isErrorEnabled( this ) ) {
                    Logger.error(
                        ROXMessageManager.messageAsString(
                            "rsrc.TMP_CLEANUP_FAILED" ),
                        this );
                }
            }
        }
    }
}
