package com.ellebex.rolloutexpress.resource.capture;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.compression.DecompressionInputStream;
import com.ellebex.rolloutexpress.resource.compression.SummedCompressionInputStream;
import com.ellebex.rolloutexpress.resource.exception.CaptureException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.packageformat.ZipPacker;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.minidb.SearchCriteria;
import com.ellebex.util.platform.common.PlatformUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Tracks which entries, components and snapshots own which saved capture files. Each capture file
 * is named by its OwnedCaptureID in the saved captures dir and is a zip holding one entry. During
 * a transaction, files that lose their last row are moved to the deleted files dir. Save discards
 * them and revert moves them back.
 */
public class SnapshotOwnerTable implements Messages {

    //
    //
    // INSTANCE VARIABLES
    //
    //


    /**
     * context is needed to get server entries
     */
    private ResourceSubsysImpl mRsrcCtx;

    /**
     * directory containg: database file and saved captures
     */
    private File mSnapshotOwnerDir;

    /**
     * directory where the orignals of this dir were copied during a
     * transaction so they can be reverted to
     */
    private File mDeletedCapturesDir;

    /**
     * directory containing saved snapshots
     */
    private File mSavedCapturesDir;

    /**
     * the table is in transacting state
     */
    private boolean mIsTransacting = false;

    /**
     * running on win32? Win32 filenamespace is case insensitive, thus
     * we have to do string compares in a case-insensitive manner
     */
    private boolean mIsWin32 = PlatformUtil.isWin32();

    /**
     * owner table
     */
    private FileDatabase mOwnerTableDbase;

    /**
     * server references, looked up by content digest and length
     */
    private ServerRefDbase mServerRefDbase;



    //
    //
    // CONSTRUCTORS/IDIOMS
    //
    //


    public SnapshotOwnerTable(final ResourceSubsysImpl inCtx,
                              final File inSnapshotOwnerDir)
        throws CaptureException {

        if (null == inCtx) {
            throw new CaptureException("rsrc.msg0331");
        }

        this.mRsrcCtx = inCtx;
        // Made absolute so the derived dirs do not depend on the working directory.
        this.mSnapshotOwnerDir = inSnapshotOwnerDir.getAbsoluteFile();
        mSavedCapturesDir      = new File(mSnapshotOwnerDir, "__SAVED_CAPTURES__");
        mDeletedCapturesDir    = new File(mSnapshotOwnerDir, "__DELETED_FILES__");
        mServerRefDbase        =
            ServerRefDbase.makeServerRefDbase(new File(mSnapshotOwnerDir,
                                                               "__ServerRefDbase__"));
        // The order matters: the table must be loaded before deleteUnrefdFiles, because that sweep
        // searches mOwnerTableDbase to decide which capture files still have a row.
        initDirs();
        loadDbases();
        deleteUnrefdFiles();
    }



    //
    //
    // PUBLIC
    //
    //

    /**
     * deletes all entries whose installed component is not one of
     * <b>inCurrentCompIDs</b>, then moves the captures no longer
     * referenced to the deleted files dir.
     */
    public void purgeOrphanedEntries(final InstalledComponentID[] inCurrentCompIDs)
        throws CaptureException {

        synchronized(this) {
            verifyTransacting();

            final HashSet theRetainedStrings = new HashSet();
            // IDs are compared by their string form. An empty array keeps nothing, so every row is
            // deleted.
            for (int i = 0; i < inCurrentCompIDs.length; i++) {
                theRetainedStrings.add(inCurrentCompIDs[i].toString());
            }

            String [] theMatches = mOwnerTableDbase.search(new SearchCriteria() {
                public boolean matches(String[] inDbaseRow) {
                    String theDbaseString = inDbaseRow[sInstalledCompIDIdx];
                    return !theRetainedStrings.contains(theDbaseString);
                }
            });

            deleteKeys(theMatches);
            moveUnrefdCaptures();
        }
    }


    /**
     * add refs from the resource manifest to the local serverRef DB.
     */
    public void addRefs(final RsrcManifest inResourceManifest)
        throws CaptureException {

        // Runs without the table lock and without a transaction check.
        mServerRefDbase.addRefs(inResourceManifest);
    }


    /** called on startup to make sure all the dirs we need, exist. */

    private void initDirs()
        throws CaptureException {

        // make sure the rsrc dir exists
        mSnapshotOwnerDir.mkdirs();
        // mkdirs returns false for a dir that already exists, so isDirectory is checked instead. A
        // plain file of that name fails here.
        if (!mSnapshotOwnerDir.isDirectory()) {
            throw new CaptureException("rsrc.msg0332",
                                       new Object[] { mSnapshotOwnerDir.getAbsolutePath() });
        }

        // make sure the accounting dir exists
        mSavedCapturesDir.mkdirs();
        if (!mSavedCapturesDir.isDirectory()) {
            throw new CaptureException("rsrc.msg0333",
                                       new Object[] { mSavedCapturesDir.getAbsolutePath() });
        }

        // On startup this empties the deleted files dir, so files moved aside by a transaction
        // that was never saved or reverted are dropped. The last saved table is taken as the
        // committed state.
        deleteAndCreateDeletedFilesDir();
    }



    /**
     * This method is for use by testers only.  It
     * clears out the table without regard for
     * transaction state, really only useful for cleaning the
     * board before a test.
     */
    public void forTestOnly_ClearTable()
        throws CaptureException {

        try {
            // The owner dir contains both subdirs, and initDirs then recreates them. The in-memory
            // table is cleared afterwards.
            ResourceFileUtils.deleteDirectory(mSnapshotOwnerDir);
            ResourceFileUtils.deleteDirectory(mSavedCapturesDir);
            ResourceFileUtils.deleteDirectory(mDeletedCapturesDir);
        } catch (ResourceException e) {
            throw new CaptureException(e);
        }

        initDirs();
        mOwnerTableDbase.forTestOnly_Clear();
    }




    /**
     * The state must actually change: setting the current value again throws. Entering and leaving
     * a transaction must alternate.
     */
    void setTransacting(boolean inIsTransacting)
        throws CaptureException {

        if (mIsTransacting == inIsTransacting) {
            throw new CaptureException("rsrc.msg0412");
        }
        mIsTransacting = inIsTransacting;
    }


    /**
     * deletes the deletedfiles dir (recursively) and recreate it.
     *
     * on commit, we call this to cleanup the deleted files.
     * on startup, we call this to cleanup from last commit/revert
     * on revert, we call this after the deletedFiles dir has been
     * moved back into savedCaptures
     */

    private void deleteAndCreateDeletedFilesDir()
        throws CaptureException {

        try {
            ResourceFileUtils.deleteDirectory(mDeletedCapturesDir);
        } catch (ResourceException e) {
            throw new CaptureException(e);
        }
        mDeletedCapturesDir.mkdirs();
        if (!mDeletedCapturesDir.isDirectory()) {
            throw new CaptureException("rsrc.msg0334",
                                       new Object[] { mDeletedCapturesDir.getAbsolutePath() });
        }
    }


    /**
     * given an inCaptureID, gives back the captureFile object to play with
     */

    private File getCaptureFileObject(final OwnedCaptureID inCaptureID) {

        // this file may not exist, so just do a "new File"
        final File f = new File(mSavedCapturesDir,
                                      inCaptureID.toString());
        return f.getAbsoluteFile();
    }


    /**
     * takes keys that match the current search criteria,
     * forceDelete - at this point, we do no reference counting,
     * and we the owner wants a file deleted, the owner gets it deleted.
     */

    private void deleteKeys(final String[] inKeys)
        throws CaptureException {

        // Callers already hold this lock. Java monitors are reentrant, so taking it again here is
        // allowed.
        synchronized(this) {
            for (int i = 0; i < inKeys.length; i++) {
                mOwnerTableDbase.forceDelete(inKeys[i]);
            }
        }
    }


    private static final String META_TAG = "_META_:";
    private static final String VERSION  = "0";

    /** loads the databases */

    private void loadDbases()
        throws CaptureException {

        mOwnerTableDbase =
            new FileDatabase(new File(mSnapshotOwnerDir,
                                              "__OwnerDbase__"),
                                     sOwnerDBColumnCount,
                                     sUniqueOIDIdx);
        mOwnerTableDbase.load();
    }



    //
    //
    // TRANSACTIONAL PUBLIC
    //
    //


    /**
     * Roll back to the most recently committed state of the
     * Resource subsystem. Must not be called while transacting.
     *
     * @throws CaptureException On various error conditions
     */
    void revert()
        throws CaptureException {

        synchronized(this) {

            // Must be called only after setTransacting(false).
            if (mIsTransacting) {
                throw new CaptureException("rsrc.msg0335");
            }

            // our revert operation is pretty easy
            // copy the deletedFiles back into savedCaptures
            loadDbases();

            File[] files = mDeletedCapturesDir.listFiles();

            // listFiles returns null if the dir is missing or cannot be read. In that case there
            // is nothing to move back.
            if (null != files) {
                int len = files.length;

                for (int i = 0; i < len; i++) {
                    File srcFile = files[i];
                    File dstFile = new File(mSavedCapturesDir,
                                                  srcFile.getName());
                    // The target name is cleared first so that each restored capture replaces
                    // whatever sits under that name in the saved captures dir.
                    dstFile.delete(); // ensure the dst-file is gone.
                    try {
                        ResourceFileUtils.moveData(srcFile, dstFile);
                    } catch (Exception e) {
                        throw new CaptureException(e);
                    }
                }
            }

            // one last thing, delete any unrefed / unused files.
            deleteUnrefdFiles();

            // now that we're all reverted,
            // create a fresh new deleted files dir
            // all newly deleted files will go here
            deleteAndCreateDeletedFilesDir();
        }
    }




    /**
     * Commit all changes made to the Resource Subsystem.
     * Must not be called while transacting.
     *
     * @throws CaptureException Something bad happened
     */

    void save()
        throws CaptureException {

        synchronized (this) {

            // Must be called only after setTransacting(false).
            if (mIsTransacting) {
                throw new CaptureException("rsrc.msg0336");
            }

            // our save operation is pretty easy
            // just rewrite the dbase file and delete all the deleted files

            mOwnerTableDbase.save();

            // now that we're all saved,
            // create a fresh new deleted files dir
            // all newly deleted files will go here
            deleteAndCreateDeletedFilesDir();
        }
    }


    /**
     * Verifies that this instance is in transacting state
     *
     * @throws CaptureException If the table is not transacting
     */

    private void verifyTransacting()
        throws CaptureException {

        if (!mIsTransacting) {
            throw new CaptureException("rsrc.msg0337");
        }
    }


    //
    // ---------------------- File & Stream IO ----------------------
    //


    /**
     * @return the number of bytes written
     */
    private static long writeStreamToInternalFormat(final File inDstZipFile,
                                                    final long inDstFileTime,
                                                    final InputStream inStream,
                                                    final String inLabel)
        throws CaptureException {

        try {
            ZipPacker thePacker = new ZipPacker(new ZipOutputStream(new FileOutputStream(inDstZipFile)));
            try {
                ZipEntry zen = new ZipEntry(inLabel);
                zen.setTime(inDstFileTime);
                thePacker.pack(zen, inStream);
                // Returns the size recorded on the entry after packing.
                return zen.getSize();
            } finally {
                // The packer is finished even when packing throws, so the zip stream is ended on
                // every path.
                thePacker.finish();
            }

        }
        catch (ResourceException e) {
            throw new CaptureException(e);
        }
        catch (IOException e) {
            throw new CaptureException(e);
        }
    }



    /**
     * dstInternalFormatFile actually exists as a zip file with only one entry
     * extract that one entry to create the final dstFile.
     *
     * if the entry happens to be a serverRef, we'll have to fuss around
     * to go grab that file
     */

    private void convertInternalFormatToFile(final File inZipFile,
                                             final File inDstFile)
        throws CaptureException  {

        try {
            ZipFile zf = new ZipFile(inZipFile);
            try {
                Enumeration zenEnum = zf.entries();
                // Only the first entry is read. A capture file is written with exactly one entry.
                ZipEntry zen = (ZipEntry) zenEnum.nextElement();
                String entryName = zen.getName();
                // A meta entry holds a serialized ServerReference. The content is pulled from the
                // server straight into the destination file.
                if (entryName.startsWith(META_TAG)) {
                    ServerReference srvRef = 
                        new ServerReference(ResourceFileUtils.getObjectInputStreamFromZipEntry(zf, zen));

                    // XXX figure out best place for this file.
                    mRsrcCtx.pullServerEntryToLocalFile(srvRef.mResourceID,
                                                        srvRef.mRelPath,
                                                        inDstFile.getAbsoluteFile());
                }
                else {
                    InputStream inStream = zf.getInputStream(zen);
                    // The destination takes the zip file's modification time.
                    ResourceFileUtils.writeStreamToFile(inDstFile,
                                                        inZipFile.lastModified(),
                                                        inStream);
                }
            }
            finally {
                zf.close();
            }
        }
        catch (ResourceException e) {
            throw new CaptureException(e);
        }
        catch (IOException e) {
            throw new CaptureException(e);
        }
    }


    //
    // ---------------------- Insert ----------------------
    //



    public OwnedCaptureID insertSet(final String inEntryName,
                                    final InstalledComponentID inInstalledComponentID,
                                    final SnapshotID inSnapshotID,
                                    final OwnedCaptureType inOwnedCaptureType,
                                    final InputStream inSrcStream)
        throws CaptureException {

        synchronized(this) {
            verifyTransacting();

            File tmpFile = null;

            try {
                // first copy the dataFile into a temp file
                // so I can ask the serverRefDbase what to do

                String label = SINGLE_ENTRY_NAME;
                InputStream useThisInputStream = inSrcStream;
                ServerReference srvRef = null;
                long lengthBytes = 0;

                // Only FILE_CONTENTS goes through the digest and server reference lookup. Other
                // types are stored as given.
                if (inOwnedCaptureType.equals(OwnedCaptureType.FILE_CONTENTS)) {

                    tmpFile = File.createTempFile("snapshot_",
                                                               null);

                    SummedCompressionInputStream compIS = new SummedCompressionInputStream(inSrcStream);
                    // The source is compressed into the temp file while its digest and
                    // uncompressed length are computed.
                    ResourceFileUtils.writeStreamToFile(tmpFile, System.currentTimeMillis(), compIS);
                    tmpFile.deleteOnExit();

                    // I mean to call this after I've closed the inStream

                    final byte [] md5 = compIS.getDigest();
                    lengthBytes = compIS.getUncompressedLength();

                    srvRef = mServerRefDbase.get(md5, lengthBytes);
                    if (null != srvRef) {
                        // we have a srvRef, but make sure the server
                        // declares it optimizable for this node.
                        try {
                            // A digest and length match alone is not enough. The server must also
                            // declare the resource optimizable for this node, or the content is
                            // stored locally.
                            if (!mRsrcCtx.getMSRsrcMgr().isSnapshotOptimizable(srvRef.mResourceID,
                                                                               mRsrcCtx.getApplication().getLocalNodeAddress())) {
                                srvRef = null;
                            }
                        }
                        catch (RPCException rpcE) {
                            throw new CaptureException("rsrc.msg0441", rpcE);
                        }
                    }
                    if (null != srvRef) {
                        // we did find a serverRef
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(baos);
                        srvRef.toStream(oos);
                        oos.close();

                        byte [] theBytes = baos.toByteArray();
                        useThisInputStream =
			    new ByteArrayInputStream(theBytes);
                        // The label reads "_META_:0". Readers check only the META_TAG prefix, so
                        // any label starting with it is treated as a serialized ServerReference
                        // rather than file data.
                        label = META_TAG + VERSION;
                    }
                    else {
                        // we didn't find a server ref, just use the decompressed
                        // version of the file.
                        useThisInputStream =
                            new DecompressionInputStream(new FileInputStream(tmpFile));
                        label = SINGLE_ENTRY_NAME;
                    }
                }

                OwnedCaptureID theOwnedCaptureID =
                    OwnedCaptureID.generateOwnedCaptureID();

                File theNewFile = getCaptureFileObject(theOwnedCaptureID);
                // A freshly generated ID must not name an existing capture file, so an existing
                // capture is never overwritten.
                if (theNewFile.exists()) {
                    throw new CaptureException("rsrc.msg0338",
                                               new Object [] { theNewFile });
                }

                // Just goober around with a buffer
                try {
                    long writtenLength =
                        writeStreamToInternalFormat(theNewFile,
                                                              System.currentTimeMillis(),
                                                              useThisInputStream,
                                                              label);
                    // For FILE_CONTENTS the recorded length is the uncompressed length of the
                    // source, even when only a server reference was stored. Other types record the
                    // size of the entry written.
                    if (!inOwnedCaptureType.equals(OwnedCaptureType.FILE_CONTENTS)) {
                        lengthBytes = writtenLength;
                    }
                }
                catch (Exception e) {
                    throw new CaptureException(e);
                }

                ObjectID theObjectID =
                    new ObjectID(ResourceID.generateResourceID().toString());

                writeEntry(theObjectID,
                           inEntryName,
                           inInstalledComponentID,
                           inSnapshotID,
                           theOwnedCaptureID,
                           inOwnedCaptureType.toString(),
                           Long.toString(lengthBytes));
                return theOwnedCaptureID;
            }
            catch (ResourceException reE) {
                throw new CaptureException("rsrc.msg0413", reE);
            }
            catch (IOException ios) {
                throw new CaptureException("rsrc.msg0414", ios);
            }
            finally {
                // The temp file is removed on success and on failure. deleteOnExit only covers a
                // process that exits first.
                if (null != tmpFile) tmpFile.delete();
            }
        }
    }


    /**
     * called both by insertSet & insertAdd to actually
     * shove a row into the database.
     */

    private void writeEntry(final ObjectID inObjectID,
                            final String inEntryName,
                            final InstalledComponentID inInstalledComponentID,
                            final SnapshotID inSnapshotID,
                            final OwnedCaptureID inOwnedCaptureID,
                            final String inOwnedCaptureTypeString,
                            final String inLengthBytesString)
        throws CaptureException {

        // A null name is rejected before anything is deleted. Without this check, namesEqual would
        // fail in the middle of the search.
        if (null == inEntryName) {
            throw new NullPointerException();
        }


        // Craft the datastore row
        final String[] theRow =
            new String[] { inObjectID.toString(),
                           inEntryName,
                           inInstalledComponentID.toString(),
                           inSnapshotID.toString(),
                           inOwnedCaptureID.toString(),
                           inOwnedCaptureTypeString,
                           inLengthBytesString
            };

        // Do the unique constraint on the compound attribute
        // (entryName, installedComponentID, snapshotID, ownedCaptureID).
        // Find keys with equivalent value of compound-unique-attribute and delete them.
        final String [] theMatchingKeys =
            mOwnerTableDbase.search(new SearchCriteria() {
                public boolean matches(String[] inDbaseRow) {

                    // Entry names compare case-insensitively on win32. The three IDs always
                    // compare as exact strings.
                    if (!namesEqual(theRow[sEntryNameIdx],
                                    inDbaseRow[sEntryNameIdx])) {
                        return false;
                    }

                    if (!theRow[sInstalledCompIDIdx].equals(inDbaseRow[sInstalledCompIDIdx])) {
                        return false;
                    }

                    if (!theRow[sSnapshotIDIdx].equals(inDbaseRow[sSnapshotIDIdx])) {
                        return false;
                    }

                    if (!theRow[sOwnedCaptureIDIdx].equals(inDbaseRow[sOwnedCaptureIDIdx])) {
                        return false;
                    }

                    return true;
                }
            });

        // Existing rows with the same entry name, component, snapshot and capture ID are removed
        // before the insert. Each such combination therefore has at most one row, and it gets a
        // fresh object ID.
        deleteKeys(theMatchingKeys);

        mOwnerTableDbase.insert(theRow);

        // when we added the row to the database, we might have orphaned
        // some captured files, move 'em to deletedFiles
        moveUnrefdCaptures();
    }




    //
    // ---------------------- Delete ----------------------
    //



    /**
     * walks through savedCaptures dir and builds a list of all
     * the filenames that are not referenced in the dbase
     * <b>This needs to be synchronized with this.</b>
     */

    private String [] getUnrefdCaptureNames()
        throws CaptureException {

        String [] curCaptures = mSavedCapturesDir.list();
        // A null list means the dir is missing or unreadable. It is treated as holding no
        // captures.
        if (null == curCaptures) {
            // nothing used to be captured,
            // therefore, there is nothing now in refed in this directory
            return new String[0];
        }

        // build a hashtable of the captureIDs in the savedCaptures dir
        final HashMap theCaptureIDHash = new HashMap();
        Object theDummyObj = new Object();
        for (int i = 0; i < curCaptures.length; i++) {
            theCaptureIDHash.put(curCaptures[i], theDummyObj);
        }

        // The search is used only to visit every row. It returns false so nothing is collected,
        // and it strikes each referenced capture ID from the set. The match is exact and
        // case-sensitive against file names.
        mOwnerTableDbase.search(new SearchCriteria() {
            public boolean matches(String[] inDbaseRow) {
                theCaptureIDHash.remove(inDbaseRow[sOwnedCaptureIDIdx]);
                return false;
            }
        });

        // all the remaining captureIDs are unreferenced.
        return (String[]) theCaptureIDHash.keySet().toArray(new String[0]);
    }


    /**
     * deletes files that are unrefed from the saved capture dir
     */

    private void deleteUnrefdFiles()
        throws CaptureException {

        String [] dFiles = getUnrefdCaptureNames();

        for (int i = 0; i < dFiles.length; i++) {
            File f = new File(mSavedCapturesDir,
                                    dFiles[i]);
            // The result of delete is not checked. A file that remains is listed again on the next
            // sweep.
            f.delete();
        }
    }



    /**
     * moves unref deleted files from savedCaptures->deleted.
     */

    private void moveUnrefdCaptures()
        throws CaptureException {

        final String [] unrefCaptureIDStrings = getUnrefdCaptureNames();

        for (int i = 0; i < unrefCaptureIDStrings.length; i++) {

            String captureIDString = unrefCaptureIDStrings[i];
            File savedCaptureFile = new File(mSavedCapturesDir,
                                                    captureIDString);
            File deletedFile = new File(mDeletedCapturesDir,
                                               captureIDString);

            // The deleted dir is emptied on every save, revert and startup, so a file already
            // there was moved during this transaction. That copy is kept and the saved one is
            // dropped rather than overwriting it.
            if (!deletedFile.exists()) {
                try {
                    ResourceFileUtils.moveData(savedCaptureFile, deletedFile);
                } catch (ResourceException e) {
                    throw new CaptureException(e);
                }
            }
            else {
                // the mirror directory of this dir
                // already has our guy.
                // save ourselves some copySpace by deleting local file
                savedCaptureFile.delete();
            }
        }
    }




    //
    // ---------------------- Add ----------------------
    //


    private class CaptureIDFixedAttrs {

        /**
         * Type and length belong to the capture ID alone, so every row referring to the same
         * capture carries the same values.
         */
        CaptureIDFixedAttrs(final String[] inRow) {
            mCaptureTypeString = inRow[sOwnedCaptureTypeIdx];
            mLengthBytesString = inRow[sLengthBytesIdx];
        }

        String mCaptureTypeString;
        String mLengthBytesString;

    }


    /**
     * returns the capture type and length of the first row that refers
     * to <b>inOwnedCaptureID</b>.
     */


    private CaptureIDFixedAttrs getCaptureIDFixedAttrs(final OwnedCaptureID inOwnedCaptureID)
        throws CaptureException {

        final String theExistingCaptureIDString = inOwnedCaptureID.toString();

        // search all the entries in the database, keep the first match.
        final String[] theMatches =
            mOwnerTableDbase.search(new SearchCriteria() {
                public boolean matches(String[] inDbaseRow) {
                    return inDbaseRow[sOwnedCaptureIDIdx].equals(theExistingCaptureIDString);
                }});

        // If no row refers to the capture, this throws even when the file exists on disk.
        if (null != theMatches && theMatches.length >= 1) {
            String[] theFirstMatchingRow = mOwnerTableDbase.query(theMatches[0]);
            return new CaptureIDFixedAttrs(theFirstMatchingRow);
        }

        // can not find ownedCaptureID
        throw new CaptureException("rsrc.msg0339");
    }


    public void insertAdd(String inEntryName,
			  InstalledComponentID inInstalledComponentID,
			  SnapshotID inSnapshotID,
			  OwnedCaptureID inExistingOwnedCaptureID)
        throws CaptureException {

        synchronized(this) {
            verifyTransacting();

            // do some simple checks of the system,
            // this guy has to refer to an existing file.
            File theNewFile = new File(mSavedCapturesDir,
                                       inExistingOwnedCaptureID.toString()).getAbsoluteFile();

            // The capture must exist both as a file and as a row. The new row shares that file,
            // which is kept while any row refers to it.
            if (!theNewFile.exists()) {
                throw new CaptureException("rsrc.msg0340",
                                           new Object [] { theNewFile });
            }

            CaptureIDFixedAttrs attrs = getCaptureIDFixedAttrs(inExistingOwnedCaptureID);

            ObjectID theObjectID =
                new ObjectID(ResourceID.generateResourceID().toString());

            writeEntry(theObjectID,
                       inEntryName,
                       inInstalledComponentID,
                       inSnapshotID,
                       inExistingOwnedCaptureID,
                       attrs.mCaptureTypeString,
                       attrs.mLengthBytesString);
        }
    }


    //
    // ---------------------- Delete ----------------------
    //



    /**
     * This works like a "delete where inRow" operation.
     * find all Owner Dbase entries whose installed component matches
     * <b>inInstalledComponentID</b>, delete them, then move the
     * captures no longer referenced to the deleted files dir
     */

    public void deleteEntriesByComponent(final InstalledComponentID inInstalledComponentID)
        throws CaptureException {

        synchronized(this) {

            verifyTransacting();

            final String theInstalledComponentIDString = inInstalledComponentID.toString();

            String [] theMatches = null;

            theMatches = mOwnerTableDbase.search(new SearchCriteria() {
                public boolean matches(String[] inDbaseRow) {
                    // Component IDs compare as exact strings.
                    return inDbaseRow[sInstalledCompIDIdx].equals(theInstalledComponentIDString);
                }
            });

            deleteKeys(theMatches);

            moveUnrefdCaptures();
        }
    }


    // XXX do something smart here for win32.

    private boolean namesEqual(final String inName1, final String inName2) {
        if (mIsWin32) {
            // equalsIgnoreCase and equals both return false for a null second name, so a null name
            // matches no rows. A null first name throws.
            return inName1.equalsIgnoreCase(inName2);
        }
        return inName1.equals(inName2);
    }
    /**
     * This works like a "delete where inRow" operation.
     * manual delete of owned resource
     * find all Owner Dbase entries whose entryname matches <b>inEntryName</b>,
     * delete them, then move the captures no longer referenced
     * to the deleted files dir
     */

    public void deleteEntriesByName(final String inEntryName) throws CaptureException {

        synchronized (this) {

            verifyTransacting();
            String [] theMatches = null;
            theMatches = mOwnerTableDbase.search(new SearchCriteria() {
                public boolean matches(String[] inDbaseRow){
                    return namesEqual(inDbaseRow[sEntryNameIdx], inEntryName);
                }
            });

            deleteKeys(theMatches);
            moveUnrefdCaptures();
        }
    }


    //
    // ---------------------- Query ----------------------
    //


    /**
     * This query allows the caller to find the set of one or more
     * OwnedCaptures matching the supplied entryName.
     * Entries whose capture file is missing are logged and skipped.
     */

    public SnapshotOwnerTableEntry[] queryByName(final String inEntryName)
        throws CaptureException {

        Vector theMatchingOwnerTableEntries = new Vector();

        synchronized(this) {
            verifyTransacting();
            mOwnerTableDbase.search(new SearchCriteria() {
                public boolean matches(String[] inDbaseRow){
                    if (namesEqual(inDbaseRow[sEntryNameIdx], inEntryName)) {
                        String theCaptureIDString = inDbaseRow[sOwnedCaptureIDIdx];
                        File recFile = new File(mSavedCapturesDir,
                                                theCaptureIDString);
                        // A row whose capture file is missing is logged and left out of the
                        // result. The row itself is not deleted.
                        if (!recFile.isFile()) {
                            final String message =
                                ROXMessageManager.messageAsString("rsrc.NONEXISTENT_SNAPSHOT",
                                                                  new Object[]{theCaptureIDString});
                            Logger.error(message, this);
                        }
                        else {

                            SnapshotOwnerTableEntry ownerEntry =
                                new SnapshotOwnerTableEntry(inDbaseRow[sEntryNameIdx],
                                                            new InstalledComponentID(inDbaseRow[sInstalledCompIDIdx]),
                                                            new SnapshotID(inDbaseRow[sSnapshotIDIdx]),
                                                            new OwnedCaptureID(theCaptureIDString),
                                                            OwnedCaptureType.FACTORY.get(inDbaseRow[sOwnedCaptureTypeIdx]),
                                                            Long.decode(inDbaseRow[sLengthBytesIdx]).longValue());
                            theMatchingOwnerTableEntries.add(ownerEntry);
                        }
                    }
                    // Results are collected in the Vector, not through the search's own match
                    // list.
                    return false;   // always return false because we're doing an 'all rows' fetch.
                }});
        }
        return (SnapshotOwnerTableEntry[])
            theMatchingOwnerTableEntries.toArray(new SnapshotOwnerTableEntry[0]);
    }



    public OwnedCaptureType getOwnedCaptureContents(OwnedCaptureID inOwnedCaptureID,
                                                    File inDstFile)
        throws CaptureException {


        OwnedCaptureType theOwnedCaptureType;

        synchronized (this) {
            verifyTransacting();

            // ask the owner table the type of the capture,
            // get the snapshot file object and copy its contents
            // to the destination file
            theOwnedCaptureType =
                OwnedCaptureType.FACTORY.get(getCaptureIDFixedAttrs(inOwnedCaptureID).mCaptureTypeString);

            File theCaptureFile = getCaptureFileObject(inOwnedCaptureID);

            // For a server reference, the pull from the server runs while the table lock is held.
            convertInternalFormatToFile(theCaptureFile, inDstFile);
        }
        return theOwnedCaptureType;
    }


    public boolean forTestOnly_IsServerReference(OwnedCaptureID inOwnedCaptureID)
        throws CaptureException {

        try {
            File theCaptureFile = getCaptureFileObject(inOwnedCaptureID);
            // Reads the capture without the lock and without a transaction check.
            ZipFile zf = new ZipFile(theCaptureFile);
            try {
                Enumeration zenEnum = zf.entries();
                ZipEntry zen = (ZipEntry) zenEnum.nextElement();
                String entryName = zen.getName();
                return entryName.startsWith(META_TAG);
            }
            finally {
                zf.close();
            }
        }
        catch (IOException e) {
            throw new CaptureException(e);
        }
    }


    //
    //
    // DATABASE CAPS
    //
    //

    private static final int    sUniqueOIDIdx            = 0;
    /**
     * Column order of every owner table row. writeEntry builds rows in exactly this order.
     */
    private static final int    sEntryNameIdx            = 1;
    private static final int    sInstalledCompIDIdx      = 2;
    private static final int    sSnapshotIDIdx           = 3;
    private static final int    sOwnedCaptureIDIdx       = 4;
    private static final int    sOwnedCaptureTypeIdx     = 5;
    private static final int    sLengthBytesIdx          = 6;
    /**
     * Must equal the number of columns in the row built by writeEntry.
     */
    private static final int    sOwnerDBColumnCount = 7;

    /**
     * The label for entries that carry the content itself. Any label not starting with META_TAG is
     * read as content.
     */
    private static final String SINGLE_ENTRY_NAME = "Single";

}
