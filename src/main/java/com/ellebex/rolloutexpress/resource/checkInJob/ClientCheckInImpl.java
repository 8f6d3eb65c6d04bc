/*
 * Runs the source side of a check-in. It walks a local file or directory tree and compresses each
 * regular file into a temporary store. It streams a description of every entry to the repository
 * through a send pipe, and the receive pipe handles the server's replies: a RelPathInfo asks for
 * one compressed file's bytes, and SERVER_DONE_STR ends the job. startClientCheckInImpl builds
 * both pipes and registers the job, then postServerInsert starts the compress thread. finish() can
 * be reached from the receiver, an abort or a sender callback; it runs once, nulls mPackSender
 * under the object lock and releases the compress thread's wait loop.
 */
package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.resource.FileMover;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.multipipe.MultiReceivePipe;
import com.ellebex.rolloutexpress.resource.multipipe.MultiSendPipe;
import com.ellebex.rolloutexpress.resource.packageformat.DictionaryIter;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.PermOptions;
import com.ellebex.rolloutexpress.resource.packageformat.PlatformPermissionFactory;
import com.ellebex.rolloutexpress.resource.packageformat.PosixNodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.PosixPermissionFactory;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceParser;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.threads.SafeThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ClientCheckInImpl implements Messages {
    // The string used to set up a non-relative path; a path
    // unlikely to appear in a FileSystem.
    private static final String NON_RELPATH_STR = "///";

    // This string indicates that we have finished with the compression
    // on the client side.
    static final String CLIENT_COMPRESSION_DONE_STR =
        "CLIENT_COMPRESSION_DONE_STR_" + NON_RELPATH_STR;

    ////////////////////////////////////////////////////
    // - STUFF JUST FOR THE CLIENT / SOURCE SIDE.

    // Sends the rel path info
    private MultiSendPipe               mPackSender;
    // Receives the rel path info (as necessary).
    private MultiReceivePipe         mPackReceiver;
    // The entry to check-in.
    private File                     mDataSrc;

    // A temporary place to put compressed files
    private File                  mTmpCompressedStore;

    private CompressThread        mCompressThread;
    private RedundancyCheckMode   mRedundancyCheckMode;
    /**
     * Kept so the compress thread can read the permission options again when it starts the walk.
     */
    private ResourceTypeAndOptions
        mResourceTypeAndOptions;
    private CheckInJobID             mCheckInJobID;
    private CheckInInterface      mCheckInInterface;
    /**
     * Holds the outer instance so the compress thread can pass it to mCheckInInterface.remove,
     * where a plain this would be the thread itself.
     */
    private ClientCheckInImpl
                                  mClientCheckInImplThis = this;

    // Used to determine whether to follow links, or treat them
    // as atomic entities to be checked in.
    private boolean mResolveLinks = true;

    // set to true when we are completely finished.
    private boolean                      mFinished = false;
    // to sleep-loop while we wait.
    private volatile boolean            mSleepLoop = true;

    // The optionally configured resource descriptor file's contents
    // that specifies 'override' permissions.
    private ResourceDescriptor mResourceDescriptor;

    CheckInJobID getCheckInJobID() { return mCheckInJobID; }

    /**
     * Builds a fresh instance for each job and returns what the repository side needs to talk back
     * to it: the OS name, the POSIX flag, whether the source is a directory, and the DataId of the
     * receive pipe.
     */
    public static RemoteSideCheckInData startClientCheckInImpl(
        ResourceTypeAndOptions inResourceTypeAndOptions,
        CheckInJobID inCheckInJobID,
        DataId inPackReceiverDataId,
        RedundancyCheckMode inRedundancyCheckMode,
        FileMover inFileMover,
        NetSubsystem inNetSubsys,
        CheckInInterface inCheckInInterface,
        boolean inResolveLinks
        ) throws ResourceException {

        ClientCheckInImpl theClientCheckInImpl =
            new ClientCheckInImpl();
        return theClientCheckInImpl.setUp(inResourceTypeAndOptions,
                                    inCheckInJobID,
                                    inPackReceiverDataId,
                                    inRedundancyCheckMode,
                                    inFileMover,
                                    inNetSubsys,
                                    inCheckInInterface,
                                    inResolveLinks);
    }


    /**
     * The descriptor is read first, so a missing or unparsable descriptor throws before any temp
     * storage is created or any pipe is opened. createTmpStorage must run before the return value
     * is built, because that value reads mDataSrc.isDirectory().
     */
    private RemoteSideCheckInData setUp(
        ResourceTypeAndOptions inResourceTypeAndOptions,
        CheckInJobID inCheckInJobID,
        final DataId inPackReceiverDataId,
        RedundancyCheckMode inRedundancyCheckMode,
        FileMover inFileMover,
        NetSubsystem inNetSubsys,
        CheckInInterface inCheckInInterface,
        boolean inResolveLinks
        ) throws ResourceException {

        // Open the resourceDescriptor, if one is specified.
        mResourceTypeAndOptions = inResourceTypeAndOptions;
        PermOptions permOptions = mResourceTypeAndOptions.getPermOpts();
        String descriptorPath = permOptions.getResourceDescriptorPath();
        // Without a descriptor path, mResourceDescriptor stays null and compressAndProcess builds
        // the permissions from the files alone.
        if(descriptorPath != null)  {
            retrieveResourceDescriptor(descriptorPath);
        }

        // Actual set-up:
        mCheckInJobID = inCheckInJobID;
        mRedundancyCheckMode = inRedundancyCheckMode;
        mCheckInInterface = inCheckInInterface;
        mResolveLinks = inResolveLinks;

        // Sets mDataSrc and mTmpCompressedStore, and throws when the source does not exist, before
        // any pipe is built.
        createTmpStorage(inResourceTypeAndOptions);

        // Replies go to the address that invoked this RPC, on the receiver DataId that the caller
        // supplied.
        RoxAddress theRepoAddress = inNetSubsys.getRPC()
            .getInvokerAddress();
        mPackSender = new MultiSendPipe(
            "GoldSrvrSender " + inCheckInJobID,
            inFileMover,
            theRepoAddress,
            inPackReceiverDataId);

        mPackReceiver = new MultiReceivePipe(
            "CheckInGoldsrvrReceiver " + inCheckInJobID,
            inFileMover) {
            // Handles one object from the server, either the closing string or a request for one
            // compressed file.
            public void processObject(Object inObject)
                throws ResourceException {

                // SERVER_DONE_STR finishes the job. Any other string is first passed to
                // MiscUtils.throwUPE.
                if (inObject instanceof String) {
                    String theString = (String) inObject;
                    if (!"SERVER_DONE_STR".equals(theString)) {
                        // Unknown string...
                        MiscUtils.throwUPE(1340480L);
                    }
                    ClientCheckInImpl.this.finish();
                    return;
                }
                // Any non-string object is taken as a RelPathInfo; another type fails the cast
                // with ClassCastException.
                RelPathInfo theRelPathInfo = (RelPathInfo) inObject;
                File theCompressedFile =
                    relPathToCompressedFile(theRelPathInfo.mRelPath);

                // Canonical paths are compared, so a requested path that leads outside the temp
                // store, through .. or a link, is rejected as not found rather than sent.
                try {
                    if (!isWithinTmpCompressedStore(theCompressedFile)) {
                        throw new FileNotFoundException(
                            theCompressedFile.getPath());
                    }
                } catch (IOException e) {
                    throw new ResourceException(e);
                }

                // Uses the same lock as finish() and informServerOfEntry. The path and its stream
                // therefore go out as a pair, never mixed with an entry description, and nothing
                // is sent once finish() has nulled mPackSender.
                synchronized (ClientCheckInImpl.this) {
                    if (mPackSender == null) {
                        return;
                    }
                    mPackSender.addObject(theRelPathInfo.mRelPath);
                    InputStream theFileInStream;
                    try {
                        // The constructor checks that the file exists but opens nothing; the
                        // descriptor is opened only when the pipe first reads the stream.
                        theFileInStream =
                            new DeferredFileInputStream(
                                theCompressedFile);
                    } catch (FileNotFoundException e) {
                        throw new ResourceException(e);
                    }
                    // The declared length is that of the compressed copy, not the original file.
                    mPackSender.addStream(theFileInStream,
                        theCompressedFile.length());

                    // On the ServerSide side, mark that we have finished
                    // with this write...
                    mPackSender.flush();
                }
            }

            // A normal end and an error end of the server's sender both end the job in the same
            // way.
            public void senderFinished() {
                ClientCheckInImpl.this.finish();
            }

            public void senderFinishedWithError(
                CommandException inError) {
                ClientCheckInImpl.this.finish();
            }
        };

        // Registers this job with mCheckInInterface. finish() and the compress thread both remove
        // it again.
        mCheckInInterface.insert(this);

        return new RemoteSideCheckInData(
                                    RsrcManifest.getOSName(),
                                    PlatformUtil.isPOSIX(),
                                    mDataSrc.isDirectory(),
                                    mPackReceiver.getDataId());
    }

    /**
     * Parses the descriptor file into mResourceDescriptor. An I/O error on open, read or close
     * becomes rsrc.descriptor.IO_ERROR carrying the path, and a parse error is wrapped as it is.
     * The stream is closed in finally whether parsing worked or not.
     */
    private void retrieveResourceDescriptor(String descriptorPath)
        throws ResourceException {

        ResourceDescriptor rd = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(descriptorPath);
            mResourceDescriptor = new ResourceDescriptor(fis);
        } catch(IOException e) {
            throw new ResourceException("rsrc.descriptor.IO_ERROR",
                                        e,
                                        new Object[] {descriptorPath});
        } catch(SystemModelParseException e) {
            throw new ResourceException(e);
        } finally {
            try {
                if(fis != null)  fis.close();
            } catch (IOException e) {
            throw new ResourceException("rsrc.descriptor.IO_ERROR",
                                        e,
                                        new Object[] {descriptorPath});
            }
        }
    }


    /**
     * Maps a relative path to its copy under the temp store after ResourceParser.stripRoot removes
     * the root part. The compressor and the request handler both use it, so a requested path
     * resolves to the file written for it.
     */
    private File relPathToCompressedFile(String inRelPath) {
        return new File(mTmpCompressedStore,
            ResourceParser.stripRoot(inRelPath));
    }

    /**
     * True when the canonical path equals the store or lies below it. A separator is appended
     * before the prefix test: for the store /tmp/compressed_1, the path /tmp/compressed_1/x passes
     * but the sibling /tmp/compressed_10/x fails.
     */
    private boolean isWithinTmpCompressedStore(File inFile)
        throws IOException {
        String theBase = mTmpCompressedStore.getCanonicalPath();
        String thePath = inFile.getCanonicalPath();
        String thePrefix = theBase.endsWith(File.separator) ?
            theBase : theBase + File.separator;
        return thePath.equals(theBase) || thePath.startsWith(thePrefix);
    }

    /**
     * Starts the compress-and-send pass on its own thread, so this call returns without waiting
     * for compression.
     */
    void postServerInsert() {
        // Start up thread to compress and check-in

        mCompressThread = new CompressThread();
        mCompressThread.start();
    }

    void abortFromServer() {
        finish();
    }


    /**
     * Only the first caller gets past the mFinished test, and it takes the sender under the lock,
     * so later callers return at once. The pipe is finished outside the lock, after the job is
     * removed from the interface, and a failure there is only logged.
     */
    private void finish() {
        // Set it to null synchronously, and close AFTER
        // remove from the interface.
        MultiSendPipe thePackSender = null;
        synchronized(this) {
            if(mFinished) {
                // already been called; let's leave this function asap.
                return;
            } else {
                mFinished = true;
                // OK, we're the first thread to come through...
                thePackSender = mPackSender;
                mPackSender = null;
            }
        }
        try {
            mCheckInInterface.remove(mClientCheckInImplThis);
            if(thePackSender != null) {
                try {
                    thePackSender.finish();
                } catch(ResourceException e) {
                    if (Logger.isErrorEnabled(this)) {
                        Logger.error(ROXMessageManager.messageAsString("rsrc.PACKSENDER_CLOSE_FAILED"),
                                         this);
                    }
                }
            }
            if (mPackReceiver != null) {
                mPackReceiver.close();
                mPackReceiver = null;
            }
        } finally {
            // Cleared in finally, so the compress thread stops waiting even if remove or close
            // throws.
            mSleepLoop = false;
        }
    }



    /**
     * Uses the override file when one is set, otherwise the abstract path, and throws rsrc.msg0388
     * when the source is missing. A directory gets a temp folder and a single file gets a temp
     * file, both named compressed_ plus the current time in milliseconds.
     */
    private void createTmpStorage(
        ResourceTypeAndOptions inResourceTypeAndOptions)
        throws ResourceException {
        // Init. the temp storage, and other stuff
        if (inResourceTypeAndOptions.getOverrideSourceFile() != null) {
            // overrided source file:
            mDataSrc =
                inResourceTypeAndOptions.getOverrideSourceFile();
        } else {
            String thePath =
                inResourceTypeAndOptions.getAbstractPath();
            mDataSrc = new File(thePath);
        }

        if (!mDataSrc.exists()) {
            throw new ResourceException("rsrc.msg0388",
                new Object[] {mDataSrc});
        }

        // Init. second-stage temporary storage:
        String theTmpName = "compressed_" + System.currentTimeMillis();
        mTmpCompressedStore = mDataSrc.isDirectory() ?
            ResourceFileUtils.createTempFolder(theTmpName)
            :
            ResourceFileUtils.createTempFile(theTmpName);
    }


    //////////////////////////////////////////////////////////////
    // second-stage temporary

    private void compressAndProcess(final File inSrcUncompressedFile,
        String inRootRelPath,
        final PermOptions inPermOptions) throws ResourceException {

        // Walks the source from inRootRelPath and calls process for each entry. mResolveLinks
        // decides whether links are followed or reported as links.
        new DictionaryIter(inSrcUncompressedFile, inRootRelPath,
            mResolveLinks) {
            public void process(String inDictRelPath,
                                File inFile,
                                SubnodeType inSubnodeType)
                throws ResourceException {

                // Once finish() has nulled the sender, the walk stops with rsrc.msg0389 instead of
                // compressing the rest, and CompressThread logs it and deletes the temp store.
                if (mPackSender == null) {
                    throw new ResourceException("rsrc.msg0389");
                }

                // Entries without a subnode type are skipped.
                if(inSubnodeType == null)
                   return;

                NodePerms theNodePerms = null;
                // With a descriptor, permissions are built from the file and then overridden by
                // the descriptor's entry for this path. The cast requires the factory to return
                // PosixNodePerms, or it throws ClassCastException.
                if(mResourceDescriptor != null) {
                    theNodePerms = PlatformPermissionFactory.getInstance().
                        createDescriptorNodePerms(inFile, inPermOptions);
                    String thePathWithoutTrailingSep = inDictRelPath;
                    // Strip the trailing separator from the path name.
                    while(ResourceStringUtils.endsInSeparator(thePathWithoutTrailingSep)) {
                        thePathWithoutTrailingSep = thePathWithoutTrailingSep.
                           substring(0,
                                     thePathWithoutTrailingSep.length()-1);
                    }
                    // Then, override the data for this file:
                    PosixPermissionFactory.overrideNodePerms(
                           (PosixNodePerms)theNodePerms,
                           thePathWithoutTrailingSep,
                           mResourceDescriptor);
                } else {
                    // No resource descriptor file, create the node perms
                    // normally:
                    theNodePerms = PlatformPermissionFactory.getInstance().
                         createNodePerms(inFile, inPermOptions);
                }

                // A link entry carries its target, zero sizes, no digest and compressed false; a
                // null target goes to throwUPE.
                if (SubnodeType.SYMLINK.equals(inSubnodeType)) {
                    String theLinkTarget =
                        ResourceFileUtils.getLinkTarget(inFile);
                    if(theLinkTarget==null)
                       MiscUtils.throwUPE(1340482L);

                    RelPathInfo theRelPathInfo = new RelPathInfo(
                        inDictRelPath, SubnodeType.SYMLINK,
                        0,
                        inFile.lastModified(),
                        theNodePerms,
                        theLinkTarget,
                        0,
                        null,
                        false);
                    informServerOfEntry(theRelPathInfo);
                } else if (SubnodeType.DIRECTORY.equals(inSubnodeType)) {

                    RelPathInfo theRelPathInfo = new RelPathInfo(
                        inDictRelPath, SubnodeType.DIRECTORY,
                        0,
                        inFile.lastModified(),
                        theNodePerms,
                        null,
                        0,
                        null,
                        false);
                    informServerOfEntry(theRelPathInfo);
                } else if (SubnodeType.FILE.equals(inSubnodeType)) {
                    // A regular file is compressed to a copy at the matching place in the temp
                    // store, with parent folders created first. Its entry records the original
                    // size, the compressed size, the MD5 from compressAndGetMD5 and compressed
                    // true; the receiver's requests fetch these copies.
                    File theDstCompressedFile =
                        relPathToCompressedFile(inDictRelPath);
                    theDstCompressedFile.getParentFile().mkdirs();
                    byte [] theDigest = MiscUtils.compressAndGetMD5(
                        inFile, theDstCompressedFile);
                    RelPathInfo theRelPathInfo = new RelPathInfo(
                        inDictRelPath, SubnodeType.FILE,
                        inFile.length(),
                        inFile.lastModified(),
                        theNodePerms,
                        null,
                        theDstCompressedFile.length(),
                        theDigest,
                        true);
                    informServerOfEntry(theRelPathInfo);
                } else {
                    // Any subnode type other than link, directory or file goes to throwUPE.
                    MiscUtils.throwUPE(1340481L);
                }
            }
        }.exec();
    }

    /**
     * Sends one entry description and flushes it at once. Once finish() has nulled the sender it
     * is dropped without error, and the lock keeps it from mixing with a file the receiver is
     * sending.
     */
    private void informServerOfEntry(RelPathInfo inRelPathInfo)
        throws ResourceException {

        synchronized (this) {
            if (mPackSender != null) {
                mPackSender.addObject(inRelPathInfo);
                mPackSender.flush();
            }
        }
    }

    //////////////////////////////////////////////////////////////
    // inner classes

    private class CompressThread extends SafeThread {
        /**
         * Sends CLIENT_COMPRESSION_DONE_STR after the whole walk, then waits. On any Throwable it
         * logs and tries to end the pipe with the wrapped error, ignoring a second failure. The
         * finally deletes the temp store and then removes the job from the interface, even if the
         * delete fails.
         */
        public void run() {
            try {
                compressAndProcess(mDataSrc, RelPathInfo.REL_PATH_ROOT,
                    mResourceTypeAndOptions.getPermOpts());
                // This locks the ClientCheckInImpl that finish() locks.
                synchronized (ClientCheckInImpl.this) {
                    if (mPackSender != null) {
                        // Indicate that we are finished with each
                        // send:
                        mPackSender.addObject(CLIENT_COMPRESSION_DONE_STR);
                        // Flush the pipe:
                        mPackSender.flush();
                    }
                }
                // Waits in 250 ms steps until finish() clears mSleepLoop. File requests can still
                // arrive after the done marker, and deleting the temp store earlier would leave
                // them nothing to send.
                while (mSleepLoop) {
                    MiscUtils.resourceSleep(250);
                }
            } catch (Throwable t) {
                if (Logger.isErrorEnabled(this)) {
                   Logger.error(
                         ROXMessageManager.messageAsString("rsrc.COMPRESS_PROCESS_ERROR"),
                         t, this);
                }
                try {
                    synchronized (this) {
                        if (mPackSender != null) {

                            mPackSender.finishErr(MiscUtils.resourceWrap(t));
                        }
                    }
                } catch (Throwable t2) {
                    // Ignore cascading failure.
                }
            } finally {
                try {
                    ResourceFileUtils.deleteDirectory(mTmpCompressedStore);
                } catch (ResourceException e) {
                    if (Logger.isErrorEnabled(this)) {
                        String message =
                        ROXMessageManager.messageAsString(
                                "rsrc.DELETE_DIR_FAILED",
                                new Object[] {mTmpCompressedStore});
                        Logger.error(message, this);
                    }
                } finally {
                    mCheckInInterface.remove(mClientCheckInImplThis);
                }
            }
        }
    }



    // Input stream that opens the underlying file only on first access.
    static class DeferredFileInputStream extends InputStream {
        private File mFile;
        private FileInputStream mFileInputStream;

        /**
         * Only checks that the path is an existing regular file, throwing FileNotFoundException
         * with rsrc.FILE_NOT_FOUND otherwise. No file is opened here.
         */
        DeferredFileInputStream(File inFile) throws FileNotFoundException {
            mFile = inFile;
            if(!inFile.isFile())
                throw new FileNotFoundException(
                    ROXMessageManager.messageAsString("rsrc.FILE_NOT_FOUND",
                        new Object [] { inFile }));
        }

        /**
         * Closes the real stream only if a read opened it, then clears both fields, so a second
         * call does nothing more.
         */
        public void close() throws IOException{
            synchronized(this){
                if(mFileInputStream!=null) {
                    mFileInputStream.close();
                    mFileInputStream = null;
                }
                mFile = null;
            }
        }

        /**
         * The unlocked test skips the lock once the stream exists. The second test under the lock
         * keeps two threads from both opening the file.
         */
        private void ensureOpen() throws IOException {
            if(mFileInputStream==null) {
                synchronized(this){
                    if(mFileInputStream==null) {
                        mFileInputStream = new FileInputStream(mFile);
                    }
                }
            }
        }

        /**
         * Like both read methods, opens the file on first use.
         */
        public int available() throws IOException {
            ensureOpen();
            return mFileInputStream.available();
        }

        public int read() throws IOException {
            ensureOpen();
            return mFileInputStream.read();
        }

        public int read(byte[] b, int off, int len) throws IOException {
            ensureOpen();
            return mFileInputStream.read(b, off, len);
        }
    }
}
