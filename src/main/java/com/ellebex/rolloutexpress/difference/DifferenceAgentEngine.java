/*
 * Compares what a repository snapshot or a remote host holds against the local file system, and
 * reports each mismatch through the reporter of a per-job DifferenceState. On the snapshot path,
 * diffSnapshot takes each contents-table entry of a snapshot and finds its owner entry for the
 * requested component and snapshot. It then dispatches on the capture type to a link, file or
 * directory comparison. On the batch path, diffBatch and diffSingleFile pair incoming FileSpec
 * names with local entries and hand each pair to IIDirectoryListener. States live in a sticky
 * table and are addressed by ItemID, so createState must come before any call that takes a handle.
 * Failures inside a comparison are mostly passed to the reporter rather than thrown.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.Agent;
import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.command.commandresult.SymlinkSpec;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.command.stickydata.ItemID;
import com.ellebex.rolloutexpress.command.stickydata.Table;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.executor.task.DirectoryListing;
import com.ellebex.rolloutexpress.executor.task.FileType;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.resource.AbsoluteFileSpec;
import com.ellebex.rolloutexpress.resource.DirPath;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.capture.ContentsTableEntry;
import com.ellebex.rolloutexpress.resource.capture.OwnedCaptureType;
import com.ellebex.rolloutexpress.resource.capture.SnapshotOwnerTable;
import com.ellebex.rolloutexpress.resource.capture.SnapshotOwnerTableEntry;
import com.ellebex.rolloutexpress.resource.capture.SnapshotOwnerTransaction;
import com.ellebex.rolloutexpress.resource.exception.CaptureException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.Compare;
import com.ellebex.util.collections.UnorderedListener;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.file.FileInfo;
import com.ellebex.util.iowrappers.TempFile;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Link;
import com.ellebex.util.string.CaseString;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * Serves as the RPC endpoint for three agent interfaces at once; the constructor registers this
 * single object under each of them.
 */
public class DifferenceAgentEngine

    extends Subsystem

    implements DifferenceAgentInterface, DifferenceAgentInterfaceMI,

        DifferenceAgentInterfaceII, DifferenceMessages
{
    //// member data

    private Table mStickyTable;
    /**
     * Used to run snapshot owner transactions, to read the snapshot contents table and to fetch
     * remote files into temporary files.
     */
    private ResourceSubsystem mResourceSubsystem;


    //// constructor

    // not to be used
    private DifferenceAgentEngine() {}

    /**
     * The application must be an Agent, because it is cast to one to reach the sticky subsystem.
     */
    public DifferenceAgentEngine(Application app)
        throws ConfigurationException, UnsupportedSubsystemException
    {
        super(app);

        // States created by createState are stored in, and looked up from, the table registered
        // under DifferenceEngine's subsystem ID.
        mStickyTable =
            ((Agent)app).getStickySubsystem().
            getTable(DifferenceEngine.CLASS_SUBSYSTEM_ID);

        mResourceSubsystem = app.getResourceSubsystem();


        RPCManager rpc = app.getNetSubsystem().getRPC();

        try {
            // If any registration fails, construction stops with a ConfigurationException;
            // registrations that already succeeded are not undone here.
            rpc.registerService(DifferenceAgentInterface.class, this);
            rpc.registerService(DifferenceAgentInterfaceMI.class, this);
            rpc.registerService(DifferenceAgentInterfaceII.class, this);
        }
        catch (RPCException ex) {
            throw new ConfigurationException("diff.ERR_REGISTER_RPC_RA", ex);
        }
    }


    //// internal methods

    private DifferenceState
    getState(ItemID handle)
        throws DifferenceException
    {
        // An unknown or deleted handle makes getItem throw IllegalArgumentException, which becomes
        // a DifferenceException carrying the handle. The cast holds for items added by
        // createState.
        try {
            return (DifferenceState)mStickyTable.getItem(handle);
        }
        catch (IllegalArgumentException ex) {
            throw new DifferenceException("diff.ERR_STATE_HANDLE", ex, new Object[]{handle});
        }
    }


    /**
     * Reports a missing local entry at the highest level that is actually missing. For /a/b/c.txt
     * where /a exists and /a/b does not, the loop moves to /a/b and switches the type to
     * DIR_MISSING. The report then goes out with file path /a and name "b". No further report is
     * made for c.txt.
     */
    private void
    reportMissing(DifferenceState  state,
                  MIDifferencePath path,
                  File             file,
                  int              type)
    {
        // find the first ancestor that actually exists on this machine
        File parent;

        // Only ancestors are tested; the file itself is assumed missing by the caller. Each
        // missing ancestor replaces file, so the loop ends on the topmost missing one.
        while (((parent = file.getParentFile()) != null) &&
               !new FileInfo(parent).exists())
        {
            file = parent;
            type = Difference.DIFF_DIR_MISSING;
        }
        String name;

        // With no existing ancestor at all, the full absolute path is used as the name, and path
        // keeps its original file path.
        if (parent == null) {
            // we've hit the root of the hierarchy
            name = file.getAbsolutePath();
        } else {
            // setFilePath is applied to a copy, because diffSnapshot and the listeners go on using
            // the same path object after this call.
            path = (MIDifferencePath)path.copy();
            path.setFilePath(parent.getAbsolutePath());
            name = file.getName();
        }
        // The name goes in the first value slot and null in the second.
        // MIDirectoryListener.missing1 fills these slots the other way round for entries present
        // only locally.
        state.getReporter().reportDifference(path,
                                             new Difference(type, name, null));
    }


    /**
     * Checks that the local entry is a symlink and reads its target. It then writes the captured
     * target text from the repository into a temporary file, reads it back and compares the two
     * strings exactly.
     */
    private void
    diffLinkSnapshot(final DifferenceState          state,
                     final MIDifferencePath         path,
                     final SnapshotOwnerTableEntry  oe)
    {
        try {
            File dst = new File(path.getFilePath());

            // validate type

            if (!new FileInfo(dst).isLink()) {
                reportMissing(state, path, dst, Difference.DIFF_LINK_MISSING);
                return;
            }
            // Reads the target text of the local link, not the content it points to.
            String dstContents = Link.read(path.getFilePath());

            // read symlink contents from repository

            TempFile t = new TempFile();

            try {
                final File src = t.getFile();

                // The transaction writes the owned capture into the temp file src; its return
                // value is not used.
                new SnapshotOwnerTransaction(mResourceSubsystem)
                {
                    public Object
                    innerTransact(SnapshotOwnerTable table)
                        throws CaptureException
                    {
                        return table.getOwnedCaptureContents(
                            oe.getOwnedCaptureID(), src);
                    }
                }.transact();

                // The captured bytes are decoded with the platform default charset. The comparison
                // is case-sensitive whatever the ignore-case setting is.
                String srcContents =
                    new String(CopyUtil.readBinary(src.getAbsolutePath()));

                // compare symlink contents

                if (!srcContents.equals(dstContents)) {
                    state.getReporter().reportDifference(
                        path,
                        new Difference(Difference.DIFF_LINK_VALUE,
                                       srcContents, dstContents));
                }
            }
            finally {
                // Closing in finally releases the temporary file even when the fetch or the
                // comparison throws.
                t.close();
            }
        }
        catch (Exception ex) {
            // Any failure, including one from the reporter itself, becomes a single generic link
            // error for this path; nothing is thrown to diffSnapshot.
            state.getReporter().reportError(
                PackageInfo.createGenericLink(path, ex));
        }
    }


    /**
     * At directory diff level, only byte counts are compared and nothing is fetched. At other
     * levels, the captured contents are copied to a temporary file and passed to the state's
     * comparator together with the local file.
     */
    private void
    diffFileSnapshot(final DifferenceState          state,
                     final MIDifferencePath         path,
                     final SnapshotOwnerTableEntry  oe)
    {
        try {
            File dst = new File(path.getFilePath());

            // validate type

            if (!new FileInfo(dst).isPlain()) {
                // A local entry that is not a plain file, such as a directory, is reported as a
                // missing file, or as a missing ancestor directory.
                reportMissing(state, path, dst, Difference.DIFF_FILE_MISSING);
                return;
            }

            if (state.getSettings().getDiffLevel() == DifferenceSettings.DIFF_LEVEL_DIR)
            {
                // Example: captured 1200 bytes against 1180 local bytes gives DIFF_FILE_SIZE with
                // values 1200 and 1180. Equal sizes report nothing, even if the contents differ.
                if (oe.getByteCount() != dst.length()) {
                    state.getReporter().reportDifference(
                        path,
                        new Difference(Difference.DIFF_FILE_SIZE,
                                       (int)oe.getByteCount(),
                                       (int)dst.length()));
                }
                return;
            }

            // read repository file into temp file

            TempFile t = new TempFile();

            try {
                final File src = t.getFile();

                new SnapshotOwnerTransaction(mResourceSubsystem)
                {
                    public Object
                    innerTransact(SnapshotOwnerTable table)
                        throws CaptureException
                    {
                        return table.getOwnedCaptureContents(
                            oe.getOwnedCaptureID(), src);
                    }
                }.transact();

                // The comparator receives the repository copy first and the local file second,
                // along with the path to report under.
                state.getComparator().apply(src, dst, path);
            }
            finally {
                t.close();
            }
        }
        catch (Exception ex) {
            // Any failure is reported as a generic file error for this path instead of
            // propagating.
            state.getReporter().reportError(
                PackageInfo.createGenericFile(path, ex));
        }
    }


    /**
     * Compares the names in a captured directory listing with the local directory's entries, split
     * into links, directories and other files. Each category goes to its own MIDirectoryListener
     * so that a one-sided name is reported with the matching missing type.
     */
    private void
    diffDirSnapshot(final DifferenceState          state,
                    final MIDifferencePath         path,
                    final SnapshotOwnerTableEntry  oe)
    {
        try {
            File dst = new File(path.getFilePath());

            // validate type

            if (!new FileInfo(dst).isDirectory()) {
                reportMissing(state, path, dst, Difference.DIFF_DIR_MISSING);
                return;
            }

            // read repository directory contents into temp file

            TempFile t = new TempFile();

            try {
                final File src = t.getFile();

                new SnapshotOwnerTransaction(mResourceSubsystem)
                {
                    public Object
                    innerTransact(SnapshotOwnerTable table)
                        throws CaptureException
                    {
                        return table.getOwnedCaptureContents(
                            oe.getOwnedCaptureID(), src);
                    }
                }.transact();

                // The temp file holds a serialized listing that DirectoryListing.readFrom parses
                // back into names and types.
                DirectoryListing srcList =
                    DirectoryListing.readFrom(src);

                // since directorylisting uses Strings for keys, we
                // must transfer to a Vector of CaseStrings for
                // compatibility with Compare

                Vector srcLinks = new Vector();
                Vector srcDirs  = new Vector();
                Vector srcFiles = new Vector();

                Enumeration e = srcList.fileList();

                while (e.hasMoreElements()) {
                    String     name     = (String)e.nextElement();
                    CaseString caseName =
                        new CaseString(name, state.getIgnoreCase());
                    FileType   type     = srcList.getFileType(name);

                    // Any captured type other than link or directory goes to the file category.
                    if (FileType.SYM_LINK.equals(type)) {
                        srcLinks.addElement(caseName);
                    }
                    else if (FileType.DIRECTORY.equals(type)) {
                        srcDirs.addElement(caseName);
                    }
                    else {  // any other type counts as a file
                        srcFiles.addElement(caseName);
                    }
                }

                // read local directory contents into three
                // categories: symlinks, directories, and plain files

                File[] dstList = dst.listFiles();

                // Unlike the captured side, local entries that are neither link, directory nor
                // plain file fall into no category, so they are never reported.
                Vector dstLinks = new Vector();
                Vector dstDirs  = new Vector();
                Vector dstFiles = new Vector();

                for (int i = 0; i < dstList.length; i++) {
                    // add CaseString in preparation for use with Compare
                    CaseString caseName =
                        new CaseString(dstList[i].getName(),
                                       state.getIgnoreCase());
                    FileInfo info = new FileInfo(dstList[i]);

                    // isLink is tested first, so a symlink to a directory counts as a link here.
                    // The follow-symlinks setting is not consulted on this path.
                    if (info.isLink()) {
                        dstLinks.addElement(caseName);
                    }
                    else if (info.isDirectory()) {
                        dstDirs.addElement(caseName);
                    }
                    else if (info.isPlain()) {
                        dstFiles.addElement(caseName);
                    }
                }

                // compare each category in turn
                Compare.compareUnordered(
                    srcLinks, dstLinks,
                    new MIDirectoryListener(state, path,
                                            Difference.DIFF_LINK_MISSING));
                // Categories are compared separately, so a name that changed type is reported
                // twice. Example: captured "x" is a directory and local "x" is a plain file.
                // missing2 on the directory pass reports DIR_MISSING for x, and missing1 on the
                // file pass reports FILE_MISSING with null and "x".
                Compare.compareUnordered(
                    srcDirs, dstDirs,
                    new MIDirectoryListener(state, path,
                                            Difference.DIFF_DIR_MISSING));
                Compare.compareUnordered(
                    srcFiles, dstFiles,
                    new MIDirectoryListener(state, path,
                                            Difference.DIFF_FILE_MISSING));
            }
            finally {
                t.close();
            }
        }
        catch (Exception ex) {
            // Any failure, including an unreadable local directory, becomes one generic directory
            // error, and the remaining categories are skipped.
            state.getReporter().reportError(
                PackageInfo.createGenericDirectory(path, ex));
        }
    }


    /**
     * If we aren't following symlinks, anything that is a symlink is
     * a symlink.  If we are following symlinks, nothing is treated
     * as a symlink.
     */
    private static boolean
    isLink(DifferenceState state, FileInfo dstInfo)
    {
        // Example: a local symlink to a directory counts as a link when follow-symlinks is off.
        // When follow-symlinks is on, it is judged by its target through isDirectory.
        return !state.getSettings().getFollowSymlinks() && dstInfo.isLink();
    }


    private static boolean
    isDirectory(DifferenceState state, FileInfo dstInfo)
    {
        // With follow-symlinks off, FileInfo's own test is used, so a symlinked directory is not
        // treated as a directory here.
        if (state.getSettings().getFollowSymlinks()) {
            // File.isDirectory() follows symlinks
            return dstInfo.getFile().isDirectory();
        } else {
            return dstInfo.isDirectory();
        }
    }


    /**
     * Reports an entry that exists only on the source side. Its kind comes from the FileSpec, with
     * symlink checked before directory, and its name goes in the first value slot.
     */
    private static void
    reportMissing(DifferenceState    state,
                  IIDifferencePath   path,
                  FileSpec           src)
    {
        int type;

        if (src.isSymlink()) {
            type = Difference.DIFF_LINK_MISSING;
        } else if (src.isDirectory()) {
            type = Difference.DIFF_DIR_MISSING;
        } else {
            type = Difference.DIFF_FILE_MISSING;
        }
        state.getReporter().
            reportDifference(
                path, new Difference(type, src.extractName(), null));
    }


    /**
     * Reports an entry that exists only locally. Its kind follows the follow-symlinks setting
     * through isLink and isDirectory, and its name goes in the second value slot. FileInfo queries
     * may throw IllegalArgumentException, which callers catch.
     */
    private static void
    reportMissing(DifferenceState    state,
                  IIDifferencePath   path,
                  FileInfo           dstInfo)
    {
        int type;

        if (isLink(state, dstInfo)) {
            type = Difference.DIFF_LINK_MISSING;
        } else if (isDirectory(state, dstInfo)) {
            type = Difference.DIFF_DIR_MISSING;
        } else {
            type = Difference.DIFF_FILE_MISSING;
        }
        state.getReporter().
            reportDifference(
                path,
                new Difference(type, null, dstInfo.getFile().getName()));
    }


    /**
     * Compares the target text carried in the SymlinkSpec with the local link's target. A failure
     * to read the local link is reported as a generic link error and the comparison is skipped.
     */
    private void
    diffSymlinks(DifferenceState  state,
                 IIDifferencePath path,
                 SymlinkSpec      src,
                 File             dst)
    {
        String dstContents;

        try {
            dstContents = Link.read(dst.getAbsolutePath());
        }
        catch (IllegalArgumentException ex) {
            state.getReporter().
                reportError(PackageInfo.createGenericLink(path, ex));
            return;
        }

        // The match is exact and case-sensitive; a mismatch reports the source text first and the
        // local text second.
        if (!src.getContents().equals(dstContents)) {
            state.getReporter().
                reportDifference(
                    path, new Difference(Difference.DIFF_LINK_VALUE,
                                         src.getContents(), dstContents));
        }
    }


    /**
     * Checks the filter again on the extended path, so single files that the batch listing paired
     * up can still be excluded.
     */
    private void
    diffFiles(DifferenceState  state,
              IIDifferencePath path,
              FileSpec         src,
              File             dst)
    {
        if (state.getFilter().matchImpreciseEnd(path)) {
            // don't compare this file
            return;
        }

        // Same size-only shortcut as diffFileSnapshot, using the FileSpec's size instead of the
        // captured byte count.
        if (state.getSettings().getDiffLevel() == DifferenceSettings.DIFF_LEVEL_DIR)
        {
            if (src.getSize() != dst.length()) {
                state.getReporter().
                    reportDifference(
                        path, new Difference(Difference.DIFF_FILE_SIZE,
                                             (int)src.getSize(),
                                             (int)dst.length()));
            }
            return;
        }

        try {
            TempFile t = new TempFile();

            try {
                File remote = new File(src.getPath());
                File local  = t.getFile();

                // Both ends are given as a directory plus a file name. The remote file at the
                // source's address is copied into the temporary file under this job's ID, and that
                // copy is then compared with the local file.
                mResourceSubsystem.
                    getRemoteFile(
                        new AbsoluteFileSpec(
                            new DirPath(remote.getParentFile().getAbsolutePath()),
                            remote.getName()),
                        src.getRoxAddress(),
                        new AbsoluteFileSpec(
                            new DirPath(local.getParentFile().getAbsolutePath()),
                            local.getName()),
                        state.getJobID());

                state.getComparator().apply(local, dst, path);
            }
            finally {
                t.close();
            }
        }
        catch (RPCException ex) {
            // RPC and resource failures share one message key, and I/O errors use another; each is
            // reported rather than thrown.
            state.getReporter().
                reportError(new DifferenceException("diff.ERR_OBTAIN_RMT_RSRC", ex));
        }
        catch (ResourceException ex) {
            state.getReporter().
                reportError(new DifferenceException("diff.ERR_OBTAIN_RMT_RSRC", ex));
        }
        catch (IOException ex) {
            state.getReporter().
                reportError(new DifferenceException("diff.IO_ERR_DURING_DIFF", ex));
        }
    }


    //// Subsystem method implementations

    public String
    getSubsystemName()
    {
        return ROXMessageManager.messageAsString("diff.SUBSYSTEM_NAME_RA");
    }


    //// DifferenceAgentInterface method implementations

    public ItemID
    createState(BagID bagID,
                DifferenceSettings settings,
                DifferenceJobID jobID)
        throws RPCException, DifferenceException
    {
        // New states are refused during shutdown, and the same check guards every other entry
        // point except deleteState.
        if (isShuttingDown())  throw new DifferenceException("diff.SHUTDOWN_IN_PROGRESS");

        // The DifferenceState is built with this host's Win32 flag and two constant true flags,
        // then filed under bagID. The returned ItemID is the handle that later calls pass to
        // getState.
        return mStickyTable.
            addItem(
                new DifferenceState((Agent)getApplication(), settings, jobID,
                                    PlatformUtil.isWin32(), true, true),
                bagID, null);
    }

    public void
    deleteState(ItemID handle)
        throws RPCException
    {
        // There is no shutdown check, so states can still be released while the subsystem shuts
        // down.
        mStickyTable.removeItem(handle);
    }

    /**
     * Walks every entry of the snapshot's contents table, picks the owner entry that matches both
     * the path's component and snapshot, and dispatches to the comparison for its capture type.
     */
    public void
    diffSnapshot(ItemID handle, final MIDifferencePath path)
        throws RPCException, DifferenceException
    {
        if (isShuttingDown())  throw new DifferenceException("diff.SHUTDOWN_IN_PROGRESS");

        // Fetched outside the try block, so a bad handle reaches the caller as a
        // DifferenceException instead of a reported error.
        DifferenceState state = getState(handle);

        try {
            ContentsTableEntry[] ces =
                mResourceSubsystem.getSnapshotContentsTable().
                get(path.getSnapshotID());

            for (int i = 0; i < ces.length; i++) {
                ContentsTableEntry ce = ces[i];
                final String       name = ce.getEntryName();

                // The same path object is overwritten for each entry, so its file path and display
                // name are valid only for the current iteration.
                path.setFilePath(name);
                path.setDisplayName(ce.getDisplayName());

                // Filtered entries are skipped before any owner-table query is made.
                if (state.getFilter().matchImpreciseEnd(path)) {
                    continue;
                }

                // queryByName returns every owner of this name, across all components and
                // snapshots.
                SnapshotOwnerTableEntry[] oes =
                    (SnapshotOwnerTableEntry[])
                    new SnapshotOwnerTransaction(mResourceSubsystem)
                {
                    public Object
                    innerTransact(SnapshotOwnerTable table)
                        throws CaptureException
                    {
                        return table.queryByName(name);
                    }
                }.transact();

                // A name with no owner at all is reported as a new component, with the component
                // ID and an empty string.
                if (oes.length == 0) {
                    state.getReporter().
                        reportDifference(
                            path,
                            new Difference(Difference.DIFF_NEW_COMPONENT,
                                           path.getComponentID().toString(),
                                           ""));
                }
                else {
                    // Example: owners (C1,S1), (C1,S2) and (C2,S1) for a path with component C1
                    // and snapshot S1. This yields fullMatch (C1,S1), foundPartialMatch true, and
                    // ownerIDs {C2}.
                    SnapshotOwnerTableEntry fullMatch = null;
                    boolean                 foundPartialMatch = false;
                    HashSet                 ownerIDs = new HashSet();

                    for (int j = 0; j < oes.length; j++) {
                        SnapshotOwnerTableEntry oe = oes[j];
                        InstalledComponentID    ID = oe.getInstalledComponentID();

                        if (ID.equals(path.getComponentID())) {
                            // found the correct component - check the snapshot
                            if (oe.getSnapshotID().
                                equals(path.getSnapshotID()))
                            {
                                // more than one full match is a duplicate entry
                                if (fullMatch != null) {
                                    // A second full match is reported as a duplicate. The later
                                    // entry then replaces the earlier one, so the last full match
                                    // in the array is the one compared.
                                    state.getReporter().
                                        reportError(
                                            PackageInfo.createDuplicateEntry(
                                                name,
                                                path.getComponentID(),
                                                path.getSnapshotID()));
                                }
                                fullMatch = oe;
                            }
                            // the component matches, whether or not the snapshot does
                            foundPartialMatch = true;
                        }
                        else {
                            // Only owners from other components are collected, for the report made
                            // when no entry of this component owns the name.
                            ownerIDs.add(ID.toString());
                        }
                    }

                    if (fullMatch == null) {
                        // Without any entry for this component, a report is made only at component
                        // scope; the other owners are joined with commas, in HashSet order. When
                        // the component owns the name only under another snapshot, nothing is
                        // reported.
                        if (!foundPartialMatch &&
                            (state.getSettings().getDiffScope() == DifferenceSettings.DIFF_SCOPE_COMPONENT))
                        {
                            state.getReporter().
                                reportDifference(
                                    path, new Difference(
                                        Difference.DIFF_NEW_COMPONENT,
                                        path.getComponentID().toString(),
                                        CollectionUtil.toString(ownerIDs, "", ",")));
                        }
                    }
                    else if (!state.isProcessed(name)) {
                        // The processed-name set makes each name compared at most once per state,
                        // even if later snapshots or calls list it again. Capture types other than
                        // the three below are marked processed without being compared.
                        OwnedCaptureType type =
                            fullMatch.getOwnedCaptureType();
                        if (OwnedCaptureType.LINK_VALUE.equals(type)) {
                            diffLinkSnapshot(state, path, fullMatch);
                        }
                        else if (OwnedCaptureType.FILE_CONTENTS.equals(type)) {
                            diffFileSnapshot(state, path, fullMatch);
                        }
                        else if (OwnedCaptureType.DIR_LISTING.equals(type)) {
                            diffDirSnapshot(state, path, fullMatch);
                        }
                        state.setProcessed(name);
                    }
                }
            }
        }
        catch (Exception ex) {
            // One failure ends the whole loop, so later entries of this snapshot are not examined.
            state.getReporter().
                reportError(PackageInfo.createBadSnapshotQuery(path, ex));
        }
    }


    /**
     * Lists the local directory made from the state's destination root plus the path's file path.
     * It then pairs the entries with the source FileSpecs by name and lets IIDirectoryListener
     * report one-sided names and compare matched pairs.
     */
    public void
    diffBatch(ItemID handle, IIDifferencePath path, FileSpec[] src)
        throws RPCException, DifferenceException
    {
        if (isShuttingDown())  throw new DifferenceException("diff.SHUTDOWN_IN_PROGRESS");

        DifferenceState state = getState(handle);
        File destinationDirectory =
            new File(state.getSettings().getDstDir(), path.getFilePath());

        // A local exception type lets an unreadable directory be reported separately from other
        // failures.
        class DirectoryUnreadableException
            extends Exception { }

        try {
            // preprocess for Compare() method
            CaseString[] srcNames = new CaseString[src.length];

            // srcNames stays index-aligned with src, and IIDirectoryListener relies on this when
            // it looks up mSrc by srcIndex.
            for (int i = 0; i < src.length; i++) {
                srcNames[i] =
                    new CaseString(src[i].extractName(), state.getIgnoreCase());
            }
            
            File[] dstRaw = destinationDirectory.listFiles();
            
            // listFiles returns null when the path cannot be listed as a directory. If canRead is
            // also false, which includes a path that does not exist, the directory is reported as
            // unreadable. Otherwise it counts as empty, so every source entry comes out as missing
            // locally.
            if(dstRaw == null) {
            	if(!destinationDirectory.canRead()) {
            		throw(new DirectoryUnreadableException());
            	}
            	else {
            		dstRaw = new File[0];
            	}
            }
            Vector dstAccessible = new Vector();

            // filter out files that can't be accessed
            for (int i = 0; i < dstRaw.length; i++) {
                File     f    = dstRaw[i];
                FileInfo info;

                // With follow-symlinks off, only links, directories and plain files are kept, and
                // entries FileInfo cannot inspect are logged and dropped. With it on, exists() and
                // isDirectory()/isFile() follow links, so broken links and special files are
                // dropped.
                if (!state.getSettings().getFollowSymlinks()) {
                    info = new FileInfo(f);
                    try {
                        if (!info.isLink() &&
                            !info.isDirectory() &&
                            !info.isPlain())
                        {
                            continue;
                        }
                    }
                    catch (IllegalArgumentException ex) {
                        if (Logger.isErrorEnabled(this)) {
                            Logger.error(
                                ROXMessageManager.messageAsString("diff.IGNORING_FILE",
                                    new Object[]{f.getAbsolutePath()}),
                                ex, this);
                        }
                        continue;
                    }
                }
                else {
                    if (!f.exists()) {
                        // skip broken symlinks
                        continue;
                    }
                    else {
                        if (!(f.isDirectory()) && !(f.isFile())) {
                            continue;
                        }
                    }
                }

                dstAccessible.addElement(f);
            }
            // dst and dstNames stay index-aligned, and the listener looks up mDst by dstIndex.
            File[] dst = (File[])CollectionUtil.mapClass(dstAccessible, File[].class);

            // preprocess for Compare method
            CaseString[] dstNames = new CaseString[dst.length];

            for (int i = 0; i < dst.length; i++) {
                dstNames[i] =
                    new CaseString(dst[i].getName(), state.getIgnoreCase());
            }

            // Names match under the state's ignore-case flag, so on a case-insensitive state
            // "A.txt" and "a.txt" are paired as one entry.
            Compare.compareUnordered(
                srcNames, dstNames, new IIDirectoryListener(state, path, src, dst));
        }
        catch (DirectoryUnreadableException ex) {
        	state.getReporter().
            	reportError(
                	PackageInfo.createUnreadableDirFailure(
                	    destinationDirectory.getAbsolutePath(), null));
        }
        catch (Exception ex) {
            // Any other failure becomes a single path failure for the whole batch.
            state.getReporter().
                reportError(PackageInfo.createPathFailure(path, ex));
        }
    }


    public void
    diffSingleFile(ItemID handle, FileSpec src, FileSpec dst,
                   IIDifferencePath path)
        throws RPCException, DifferenceException
    {
        if (isShuttingDown())  throw new DifferenceException("diff.SHUTDOWN_IN_PROGRESS");

        DifferenceState state = getState(handle);

        try {
            // required to enter directory diff function
            CaseString[] dummy = {new CaseString("dummy", false)};

            Compare.compareUnordered(
                dummy, dummy, new IIDirectoryListener(
                    state, path, new FileSpec[]{src}, new File[]{new File(dst.getPath())}));
        }
        catch (Exception ex) {
            state.getReporter().
                reportError(PackageInfo.createPathFailure(path, ex));
        }
    }


    public DifferencePath
    extend(IIDifferencePath path, String extension)
        throws RPCException, DifferenceException
    {
        if (isShuttingDown())  throw new DifferenceException("diff.SHUTDOWN_IN_PROGRESS");

        // Only the shutdown check is added here; no state handle is needed to extend a path.
        return path.extend(extension);
    }


    public boolean
    matchImpreciseEnd(ItemID handle, IIDifferencePath path)
        throws RPCException, DifferenceException
    {
        if (isShuttingDown())  throw new DifferenceException("diff.SHUTDOWN_IN_PROGRESS");

        // Lets a caller check the state's filter remotely before sending work for a path.
        return getState(handle).getFilter().matchImpreciseEnd(path);
    }


    //// inner class

    private class MIDirectoryListener
        implements UnorderedListener
    {
        /**
         * The missing type is fixed per listener, one for each of the link, directory and file
         * categories in diffDirSnapshot.
         */
        private DifferenceState     mState;
        private MIDifferencePath    mPath;
        private int                 mType;

        MIDirectoryListener(DifferenceState  state,
                            MIDifferencePath path,
                            int              type)
        {
            mState = state;
            mPath  = path;
            mType  = type;
        }


        /**
         * A local-only name is reported with null in the source slot and the local name in the
         * second slot.
         */
        public void
        missing1(Object dstName, int dstIndex)
        {
            mState.getReporter().
                reportDifference(
                    mPath,
                    new Difference(mType, null, ((CaseString)dstName).getValue()));
        }


        /**
         * A captured name absent locally is rebuilt as a full file, so reportMissing can turn it
         * into a missing ancestor directory.
         */
        public void
        missing2(Object srcName, int srcIndex)
        {
            reportMissing(mState, mPath,
                          new File(mPath.getFilePath(),
                                   ((CaseString)srcName).getValue()),
                          mType);
        }


        /**
         * A name found in the same category on both sides needs no report here, and its contents
         * are not compared in this pass.
         */
        public void
        match(Object srcName, int srcIndex, Object dstName, int dstIndex)
        {
            // nothing to do here
        }
    }


    private class IIDirectoryListener
        implements UnorderedListener
    {
        /**
         * mSrc and mDst must be aligned with the name arrays given to Compare, because the
         * callbacks look them up by index.
         */
        private DifferenceState mState;
        private IIDifferencePath  mPath;
        private FileSpec[]        mSrc;
        private File[]            mDst;

        IIDirectoryListener(DifferenceState  state,
                            IIDifferencePath path,
                            FileSpec[]       src,
                            File[]           dst)
        {
            mState = state;
            mPath  = path;
            mSrc   = src;
            mDst   = dst;
        }

        public void
        missing1(Object dstName, int dstIndex)
        {
            try {
                // Building or querying FileInfo can throw for an entry that cannot be inspected;
                // that case becomes a generic file error.
                reportMissing(mState, mPath, new FileInfo(mDst[dstIndex]));
            }
            catch (IllegalArgumentException ex) {
                // report a generic error for a file that can't be inspected
                mState.getReporter().
                    reportError(PackageInfo.createGenericFile(mPath, ex));
            }
        }

        public void
        missing2(Object srcName, int srcIndex)
        {
            reportMissing(mState, mPath, mSrc[srcIndex]);
        }

        /**
         * Links are checked first, then directories, and only pairs where both sides are plain end
         * up in diffFiles. Example: a source symlink against a local plain file with
         * follow-symlinks off produces two reports, LINK_MISSING for the source name and
         * FILE_MISSING for the local name.
         */
        public void
        match(Object srcName, int srcIndex, Object dstName, int dstIndex)
        {
            FileSpec src = mSrc[srcIndex];
            File     dst = mDst[dstIndex];

            try {
                FileInfo dstInfo = new FileInfo(dst);

                if (src.isSymlink() || isLink(mState, dstInfo)) {
                    // compare symlink contents if they both exist,
                    // or report that one is missing.

                    if (src.isSymlink() != isLink(mState, dstInfo)) {
                        // report missing
                        reportMissing(mState, mPath, src);
                        reportMissing(mState, mPath, dstInfo);
                    }
                    else {
                        // The cast holds because both sides are links in this branch. The path is
                        // extended with the local or the source name, depending on the state's
                        // extend-destination flag.
                        diffSymlinks(
                            mState,
                            (IIDifferencePath)mPath.extend(
                                mState.getExtendDst() ? dst.getName() : src.extractName()),
                            (SymlinkSpec)src,
                            dst);
                    }

                    return;
                }

                // Matched directories produce no report, and their contents are not examined by
                // this method.
                if (src.isDirectory() || isDirectory(mState, dstInfo)) {
                    // for directories only a type mismatch is reported here

                    if(src.isDirectory() != isDirectory(mState, dstInfo)) {
                        reportMissing(mState, mPath, src);
                        reportMissing(mState, mPath, dstInfo);
                    }

                    return;
                }
            }
            catch (IllegalArgumentException ex) {
                mState.getReporter().
                    reportError(PackageInfo.createGenericFile(mPath, ex));
                return;
            }

            // Reaching here means neither side is a link or a directory, so the pair is compared
            // as files under the extended path.
            diffFiles(mState,
                      (IIDifferencePath)mPath.extend(
                          mState.getExtendDst() ? dst.getName() : src.extractName()),
                      src, dst);
        }
    }
}
