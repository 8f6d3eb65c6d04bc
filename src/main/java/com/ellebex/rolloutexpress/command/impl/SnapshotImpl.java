/*
 * Stores files, link targets and directory listings from the agent's filesystem in a snapshot
 * owner table, records which paths each snapshot holds in a contents table, and drops data for
 * components and snapshots no longer installed. snapshot walks a snapshot set's directives inside
 * one owner-table transaction, first purging and then capturing each path by its type, the
 * directive's filter and its recursion flag. A PathSet shared by the whole walk skips paths
 * already captured and supplies the entries written to the contents table at the end. Purging in
 * both entry points runs only when the purge request is newer than the last one applied or the
 * server boot ID has changed, which is tracked in instance fields.
 */
package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.CommandMessages;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.SnapshotServices;
import com.ellebex.rolloutexpress.executor.ServerBootID;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotPurgeData;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotSet;
import com.ellebex.rolloutexpress.executor.task.DirectoryListing;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.capture.ContentsTableEntry;
import com.ellebex.rolloutexpress.resource.capture.OwnedCaptureType;
import com.ellebex.rolloutexpress.resource.capture.SnapshotContentsTable;
import com.ellebex.rolloutexpress.resource.capture.SnapshotOwnerTable;
import com.ellebex.rolloutexpress.resource.capture.SnapshotOwnerTableEntry;
import com.ellebex.rolloutexpress.resource.capture.SnapshotOwnerTransaction;
import com.ellebex.rolloutexpress.resource.exception.CaptureException;
import com.ellebex.rolloutexpress.systemmodel.plandb.SnapshotFilter;
import com.ellebex.rolloutexpress.systemmodel.plandb.SnapshotOwnership;
import com.ellebex.util.file.FileInfo;
import com.ellebex.util.file.FileUtil;
import com.ellebex.util.iowrappers.TempFile;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.posix.Link;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Implementation of the SnapshotServices interface.  It is used to take
 * snapshots of an agnet's filesystem and to purge snapshots.
 */
public class SnapshotImpl
    implements SnapshotServices, CommandMessages
{
    public SnapshotImpl(Application inApp)
    {
        mApp = inApp;
    }


    /**
     * Snapshot the resources specified
     *
     * @param inSnapshotSet the set of things to snapshot.
     * @exception RPCException
     * @exception CommandExecutionErrorException
     */
    public void snapshot(final SnapshotPurgeData inPurgeData,
                         final SnapshotSet inSnapshotSet)
        throws com.ellebex.rolloutexpress.net.rpc.RPCException,
               com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException
    {
        try
        {
            // PathSet skips any path already captured, so the first directive this enumeration
            // yields for a path decides its capture type, ownership and display name; later
            // directives naming the same path are ignored for it.
            final Enumeration directives = inSnapshotSet.getSnapshotDirectivesReverseOrder();

            //create a set to keep track of the files we've done so we don't dup
            final ResourceSubsystem rSubsystem        = mApp.getResourceSubsystem();
            final SnapshotContentsTable contentsTable = rSubsystem.getSnapshotContentsTable();
            // One PathSet serves every directive in this call and is read after the loop to build
            // the contents table entries.
            final PathSet pathSet                     = new PathSet();

            // The capture body runs as innerTransact of an anonymous SnapshotOwnerTransaction,
            // which supplies the owner table once transact() is called below; the final locals
            // above are captured by this inner class.
            SnapshotOwnerTransaction ownerTransaction =
                new SnapshotOwnerTransaction(rSubsystem)
                {
                    public Object innerTransact(SnapshotOwnerTable inOwnerTable)
                        throws CaptureException
                    {
                        // IOException from listing, opening or closing during capture is wrapped
                        // in a CaptureException, the only checked type innerTransact declares.
                        try
                        {
                            //first purge the orphaned info
                            purgeOrphanedSnapshots(inPurgeData, inOwnerTable, contentsTable);

                            SnapshotSet.SnapshotDirective directive = null;
                            File path = null;

                            // After the loop, the contents table receives this snapshot's ID with
                            // every entry captured, in capture order.
                            while (directives.hasMoreElements())
                            {
                                directive = (SnapshotSet.SnapshotDirective)directives.nextElement();
                                /* Decide what to do with the path based on file info */
                                path = new File( removeTrailingSeparator( directive.getPath() ) );

                                // An IllegalArgumentException raised while inspecting or capturing
                                // this path is reported below as a file-not-found
                                // CaptureException.
                                try
                                {
                                    // The link test runs on the path as given, before
                                    // normalization, and a link is captured using that same path
                                    // both as its name and as its source.
                                    FileInfo info = new FileInfo(path);
                                    if ( info.isLink() )
                                    {
                                        // If it is a link we definitely don't want to try
                                        // and deference and follow the link's target with
                                        // following methods.
                                        addDirective(inOwnerTable, path, path, inSnapshotSet,
                                            directive.getOwnership(), OwnedCaptureType.LINK_VALUE,
                                            pathSet, directive.getDisplayName());
                                    }
                                    else if( path.exists())
                                    {
                                        /* Canonicalize the path */
                                        path = FileUtil.getAbsoluteNormalizedFile(path);

                                        // An existing path that is neither a directory nor a plain
                                        // file matches neither branch and is skipped without
                                        // error.
                                        if ( info.isDirectory() )
                                        {
                                            addDirectory(inOwnerTable, directive, path,
                                                inSnapshotSet, pathSet);
                                        }
                                        /* It's a regular file, not a link or a directory */
                                        else if ( info.isPlain())
                                        {
                                            addDirective(inOwnerTable, path, path, inSnapshotSet,
                                                directive.getOwnership(), OwnedCaptureType.FILE_CONTENTS,
                                                pathSet, directive.getDisplayName());
                                        }
                                    }
                                    else
                                    {
                                        //no file exists as specified
                                        if( directive.getDisplayName() == null )
                                        {
                                            // With no display name, the message key that takes
                                            // only the path is used; otherwise the key that also
                                            // takes the display name.
                                            throw new CaptureException("cmd.ERR_CAPTURE_SNAP_FILE_DNE_RH",
                                                new String[] { path.getAbsolutePath() });
                                        }
                                        else
                                        {
                                            throw new CaptureException("cmd.ERR_CAPTURE_SNAP_FILE_DNE",
                                                new String[] { path.getAbsolutePath(),
                                                               directive.getDisplayName() });
                                        }
                                    }
                                }
                                catch(final IllegalArgumentException e)
                                {
                                    // If the file did not exist, need to throw a capture exception
                                    if( directive.getDisplayName() == null )
                                    {
                                        throw new CaptureException("cmd.ERR_CAPTURE_SNAP_FILE_DNE_RH", e,
                                            new String[] { path.getAbsolutePath() });
                                    }
                                    else
                                    {
                                        throw new CaptureException("cmd.ERR_CAPTURE_SNAP_FILE_DNE", e,
                                            new String[] { path.getAbsolutePath(),
                                                           directive.getDisplayName() });
                                    }
                                }
                            }

                            //Now update the contents table
                            contentsTable.put(inSnapshotSet.getSnapshotID(),
                                              pathSet.getEntries());
                        }
                        catch(IOException ioe)
                        {
                            // The whole transaction fails on the first path that cannot be
                            // captured; no contents-table entry is written for this snapshot in
                            // that case.
                            throw new CaptureException("cmd.ERR_CAPTURE_SNAPSHOT",
                                                       ioe);
                        }

                        return null;
                    }
                };

            // CaptureException from the transaction and UnsupportedSubsystemException from the
            // subsystem lookup are both wrapped below under the same message key.
            ownerTransaction.transact();

        }
        catch(CaptureException ce)
        {
            throw new CommandExecutionErrorException( new ROXMessage("cmd.ERR_CAPTURE_SNAPSHOT"), ce );
        }
        catch(UnsupportedSubsystemException use)
        {
            throw new CommandExecutionErrorException( new ROXMessage("cmd.ERR_CAPTURE_SNAPSHOT"), use );
        }
    }


    // Removes the trailing slash from a filename, if it has it.
    public static String removeTrailingSeparator( String path )
    {
        // Only one trailing separator is removed; with "/" as separator, "a/b//" becomes "a/b/".
        if ( path.endsWith( File.separator ) )
        {
            return path.substring( 0, path.length() - 1 );
        }
        return path;
    }


    /**
     * Captures a directory in up to three passes: a generated listing of the directory itself when
     * the filter is BOTH or DIRECTORIES and it is not yet captured, each link or plain child when
     * the filter is BOTH or FILES, then, when the directive is recursive, every child directory
     * that is not a link, handled with the same directive and the same PathSet.
     */
    private static void addDirectory( SnapshotOwnerTable inTable, SnapshotSet.SnapshotDirective inDirective,
                                      File inFile, SnapshotSet inSnapshotSet,
                                      PathSet pathSet )
        throws java.io.IOException,
               com.ellebex.rolloutexpress.resource.exception.CaptureException,
               java.lang.IllegalArgumentException
    {
        if( (inDirective.getFilter().equals( SnapshotFilter.BOTH ) ||
             inDirective.getFilter().equals( SnapshotFilter.DIRECTORIES )) &&
            !pathSet.contains(inFile) )
        {
            // The listing is read from a temp file but recorded under the directory's own path, so
            // the owner table and PathSet key on the directory name; a null listing skips this
            // capture.
            TempFile listing = getDirListing(inFile);
            if ( listing != null )
            {
                try
                {
                    addDirective(inTable, inFile, listing.getFile(), inSnapshotSet,
                                 inDirective.getOwnership(), OwnedCaptureType.DIR_LISTING,
                                 pathSet, inDirective.getDisplayName());
                }
                finally
                {
                    // The temp file is closed whether or not the capture succeeds; addDirective
                    // has already finished reading and closed its stream by then.
                    listing.close();
                }
            }
        }

        if( inDirective.getFilter().equals( SnapshotFilter.BOTH ) ||
            inDirective.getFilter().equals( SnapshotFilter.FILES ) )
        {
            // listFiles returns null when the path is not a directory or cannot be read, in which
            // case this pass captures nothing.
            File[] files = inFile.listFiles();
            if( files != null)
            {
                for(int i=0; i < files.length; i++)
                {
                    FileInfo info=new FileInfo(files[i]);
                    OwnedCaptureType ownedCaptureType=null;
                    if( info.isLink() )
                    {
                        ownedCaptureType = OwnedCaptureType.LINK_VALUE;
                    }
                    else if ( info.isPlain() )
                    {
                        ownedCaptureType = OwnedCaptureType.FILE_CONTENTS;
                    }
                    else
                    {
                        // Children that are neither links nor plain files, such as subdirectories,
                        // are not captured in this pass; subdirectories are reached only by
                        // recursion.
                        continue;
                    }

                    addDirective(inTable, files[i], files[i], inSnapshotSet,
                        inDirective.getOwnership(), ownedCaptureType,
                        pathSet, inDirective.getDisplayName());

                }
            }
        }

        if( inDirective.getIsRecursive() )
        {
            // The directory is listed again for recursion; the PathSet check above applies only to
            // the listing, so each non-link subdirectory is still walked.
            File[] directories = inFile.listFiles();
            if( directories != null)
            {
                for( int i=0; i < directories.length; i++ )
                {
                    FileInfo info=new FileInfo(directories[i]);
                    // If this file is a link, don't follow it recursively,
                    // just ignore it if it's a directory.
                    if( (!info.isLink() ) && (info.isDirectory() ) )
                    {
                        // Recursion depth follows directory depth, and the directive's filter,
                        // ownership and display name apply at every level.
                        addDirectory(inTable, inDirective, directories[i],
                                     inSnapshotSet, pathSet);
                    }
                }
            }
        }
    }



    //Gets the directory listing of the given dir and returns a
    //MiniDB acting as a temp file with that info
    public static TempFile getDirListing(File dirpath)
        throws java.io.IOException,
               java.lang.IllegalArgumentException
    {
        // A null result from generate means no listing is captured, and null is returned to the
        // caller.
        DirectoryListing listing = DirectoryListing.generate(dirpath);

        if( listing != null )
        {
            // The caller owns the returned TempFile and must close it, as addDirectory does.
            TempFile minidb = new TempFile("dirlist",".mdb");
            listing.writeTo(minidb.getFile());
            return minidb;
        }
        else
            return null;
    }


    //Pass path, where canonicalize as path
    private static void addDirective( SnapshotOwnerTable inTable, File path,
                                      File canonicalizedPath,
                                      SnapshotSet inSnapshotSet,
                                      SnapshotOwnership inOwnership,
                                      OwnedCaptureType inCaptureType,
                                      PathSet pathSet,
                                      String inDisplayName )
        throws java.io.IOException,
               com.ellebex.rolloutexpress.resource.exception.CaptureException

    {
        // path is the name recorded in the tables and PathSet; canonicalizedPath is what gets
        // read, which differs only for directory listings, where it is the temp file.
        if (Logger.isDebugEnabled(SnapshotImpl.class))
        {
            Logger.debug( "addDirective:" + path + " with displayName: " +
                          inDisplayName, SnapshotImpl.class );
        }
        // Duplicates are detected by absolute path string, matching the names PathSet stores from
        // earlier calls.
        if( pathSet.contains(path) )
        {
            if (Logger.isDebugEnabled(SnapshotImpl.class))
            {
                Logger.debug( "skipping:" + path, SnapshotImpl.class );
            }
            return;
        }

        InputStream inStream=null;

        try
        {
            // A link's target string is stored as bytes in the platform default charset, so the
            // capture holds the link value rather than the file it points to.
            if ( OwnedCaptureType.LINK_VALUE.equals(inCaptureType) )
            {
                // For a link, capture the link's target path instead of
                // dereferencing it.
                inStream = new ByteArrayInputStream(  Link.read( canonicalizedPath.getAbsolutePath() ).getBytes()  );
            }
            else
            {
                inStream=new FileInputStream(canonicalizedPath);
            }
        }
        catch(final IllegalArgumentException iae)
        {
            // Both failures to open the source are reported as file-not-found errors naming
            // canonicalizedPath, which for a directory listing is the temp file rather than the
            // directory.
            if( inDisplayName == null)
            {
                throw new CaptureException("cmd.ERR_CAPTURE_SNAP_FILE_DNE_RH", iae,
                    new String[] { canonicalizedPath.getAbsolutePath() });
            }
            else
            {
                throw new CaptureException("cmd.ERR_CAPTURE_SNAP_FILE_DNE", iae,
                    new String[] { canonicalizedPath.getAbsolutePath(),
                                   inDisplayName });
            }
        }
        catch(final FileNotFoundException fnf)
        {
            if( inDisplayName == null )
            {
                throw new CaptureException("cmd.ERR_CAPTURE_SNAP_FILE_DNE_RH", fnf,
                    new String[] { canonicalizedPath.getAbsolutePath() });
            }
            else
            {
                throw new CaptureException("cmd.ERR_CAPTURE_SNAP_FILE_DNE", fnf,
                    new String[] { canonicalizedPath.getAbsolutePath(),
                                   inDisplayName });
            }
        }

        try
        {

            // Ownership selects how the owner table is updated; an unrecognized value throws
            // IllegalArgumentException after the finally block closes the stream.
            if(inOwnership.equals(SnapshotOwnership.ADD_SELF))
            {
                addSelf(inTable, path.getAbsolutePath(), inStream, inSnapshotSet, inCaptureType);
            }
            else if(inOwnership.equals(SnapshotOwnership.SET_SELF))
            {
                setSelf(inTable, path.getAbsolutePath(), inStream, inSnapshotSet, inCaptureType);
            }
            else if(inOwnership.equals(SnapshotOwnership.ADD_TEMP))
            {
                addTemp(inTable, path.getAbsolutePath(), inStream, inSnapshotSet, inCaptureType);
            }
            else
            {
                throw new IllegalArgumentException("Invalid ownership type:" + inOwnership);
            }
        }
        finally
        {
            if(inStream != null)
            {
                inStream.close();
            }
        }

        // The entry is added only after the owner table update succeeds, so a path whose capture
        // failed is never recorded or treated as done.
        pathSet.add( new ContentsTableEntry(path.getAbsolutePath(),
                                            inCaptureType, inDisplayName) );
    }


    /**
     * If the owner table already holds rows for the name, a new row is inserted that points at the
     * capture ID of the first returned row and contents is not read; otherwise contents is stored
     * as a new capture.
     */
    private static void addSelf(SnapshotOwnerTable inTable,
                                String name,
                                InputStream contents,
                                SnapshotSet inSnapshotSet,
                                OwnedCaptureType inType)
        throws CaptureException
    {
        SnapshotOwnerTableEntry[] tableEntries = inTable.queryByName(name);

        if((tableEntries != null) && (tableEntries.length > 0))
        {
            inTable.insertAdd(name,
                              inSnapshotSet.getInstalledComponentID(),
                              inSnapshotSet.getSnapshotID(),
                              tableEntries[0].getOwnedCaptureID());
        }
        else
        {
            inTable.insertSet(name,
                              inSnapshotSet.getInstalledComponentID(),
                              inSnapshotSet.getSnapshotID(),
                              inType,
                              contents);
        }
    }


    /**
     * All existing rows for the name are deleted before the new capture is stored, so after this
     * call the name has only this snapshot's row.
     */
    private static void setSelf(SnapshotOwnerTable inTable,
                                String name,
                                InputStream contents,
                                SnapshotSet inSnapshotSet,
                                OwnedCaptureType inType)
        throws CaptureException
    {
        inTable.deleteEntriesByName(name);

        inTable.insertSet(name,
                          inSnapshotSet.getInstalledComponentID(),
                          inSnapshotSet.getSnapshotID(),
                          inType,
                          contents);
    }


    /**
     * A new capture is stored without querying or removing existing rows for the name, so earlier
     * rows for it stay in place.
     */
    private static void addTemp(SnapshotOwnerTable inTable,
                                String name,
                                InputStream contents,
                                SnapshotSet inSnapshotSet,
                                OwnedCaptureType inType)
        throws CaptureException
    {
        inTable.insertSet(name,
                          inSnapshotSet.getInstalledComponentID(),
                          inSnapshotSet.getSnapshotID(),
                          inType,
                          contents);
    }


    /*
     * This method will purge all snapshot information associated with
     * components and snapshots that are no longer installed/snapped.
     */
    public void purgeSnapshots(final SnapshotPurgeData inPurgeData)
        throws RPCException, CommandExecutionErrorException
    {
        // Runs only the gated purge, in its own owner-table transaction, and wraps failures under
        // the removal message key.
        try
        {
            final ResourceSubsystem rSubsystem        = mApp.getResourceSubsystem();
            final SnapshotContentsTable contentsTable = rSubsystem.getSnapshotContentsTable();
            SnapshotOwnerTransaction ownerTransaction =
                new SnapshotOwnerTransaction(rSubsystem)
                {
                    public Object innerTransact(SnapshotOwnerTable inOwnerTable)
                        throws CaptureException
                    {
                         purgeOrphanedSnapshots(inPurgeData, inOwnerTable,
                                                contentsTable);
                         return null;
                    }
                };

            ownerTransaction.transact();
        }
        catch(UnsupportedSubsystemException use)
        {
            throw new CommandExecutionErrorException( new ROXMessage("cmd.ERR_REMOVE_SNAPSHOT"), use );
        }
        catch(CaptureException ce)
        {
            throw new CommandExecutionErrorException( new ROXMessage("cmd.ERR_REMOVE_SNAPSHOT"), ce );
        }
    }


    /**
     * Example: with state request 5 and boot A, a request 4 with boot A is skipped; request 6 with
     * boot A purges and sets state to 6, A; request 2 with boot B purges because the boot ID
     * differs and sets state to 2, B.
     */
    private void purgeOrphanedSnapshots(SnapshotPurgeData inPurgeData,
                                        SnapshotOwnerTable inOwnerTable,
                                        SnapshotContentsTable inContentsTable)
        throws CaptureException
    {
        if((mRequestID < inPurgeData.getRequestID()) ||
           (!inPurgeData.getServerBootID().equals(mServerBootID)) )
        {
            inOwnerTable.purgeOrphanedEntries(inPurgeData.getInstalledComps());
            inContentsTable.purgeOrphanedEntries(inPurgeData.getInstalledSnaps());
            mRequestID = inPurgeData.getRequestID();
            mServerBootID = inPurgeData.getServerBootID();
        }
    }


    /**
     * paths holds absolute names for constant-time lookup, while contents keeps the entries in
     * insertion order for getEntries.
     */
    private static class PathSet
    {
        public void add(ContentsTableEntry entry)
        {
            paths.add(entry.getEntryName());
            contents.add(entry);
        }

        public boolean contains(File path)
        {
            // Matches because addDirective builds every entry name from path.getAbsolutePath().
            return paths.contains(path.getAbsolutePath());
        }

        public ContentsTableEntry[] getEntries()
        {
            // Returns entries in the order they were captured.
            return (ContentsTableEntry[])contents.toArray(
                        new ContentsTableEntry[contents.size()]);
        }

        private HashSet paths = new HashSet();
        private LinkedList contents = new LinkedList();
    }

    private Application mApp;
    /**
     * Starts at 0 and mServerBootID at null, so the first purge runs whenever the request ID
     * exceeds 0 or the boot ID is not equal to null.
     */
    private long mRequestID;
    private ServerBootID mServerBootID;
}
