/*
 * Converts each stored resource version from a single packaged repository file, located by path
 * logic, spec and version, into a packed repository directory located by resource ID. migrate runs
 * transform in four passes: classic then redmond path logic, each first with the custom filter off
 * and then on. Each pass pages through matching RsrcInfo rows in ascending version order and calls
 * transformResource on each row. transformResource reads the old file's manifest and passes it to
 * transformManifestToSuvaRsrcDir. That method sorts the entries, compresses every file that stores
 * its own data, and records each compressed size and MD5 in a CompressedSizeTable so
 * back-referencing entries of later versions can reuse them. The table, the error and success
 * counters and the delete flag are instance state shared by all passes, and the table relies on
 * each spec's versions arriving in ascending order.
 */
package com.ellebex.rolloutexpress.migrate.m50to51;

import com.ellebex.rolloutexpress.migrate.EntityMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.ObjectFilter;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.resource.MultiRsrcInfoQuery;
import com.ellebex.rolloutexpress.resource.Resource;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.ResourceTable;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.RsrcInfoOrder;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntryIterator;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceManifest;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcPacker;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.rolloutexpress.resource.repopaths.PathLogicIdx;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.resource.util.Sequence;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ResourceMigrator implements EntityMigrator
{
    ////////////////////////////////////////////////////////////////////
    // EntityMigrator IF
    ////////////////////////////////////////////////////////////////////

    public int migrate()
        throws PersistenceManagerException
    {
        // Only migrate resets the counters, so calling transform directly adds to whatever counts
        // are already held.
        mNumErrs = 0;
        mNumFormatted = 0;

        // Failures of single resources are caught and counted inside transform. A throwable that
        // gets here, such as a failed query, stops the remaining passes and counts as one error.
        try
        {
            transform(PathLogicIdx.CLASSIC, false);
            transform(PathLogicIdx.CLASSIC, true);
            transform(PathLogicIdx.REDMOND, false);
            transform(PathLogicIdx.REDMOND, true);
        }
        catch (Throwable t)
        {
            mNumErrs++;
            if (Logger.isErrorEnabled(this))
            {
                Logger.error("Error transforming resources", t, this);
            }
        }

        // The total is one per resource that failed to convert, plus one if a pass was aborted.
        return mNumErrs;
    }

    public void setDeleteResources(boolean inDeleteResources)
    {
        // Passing false keeps each old packaged file after its conversion. The default is true.
        mDeleteResources = inDeleteResources;
    }

    public void transform(PathLogicIdx inPathLogic, boolean inCustom)
        throws RPCException, PersistenceManagerException
    {
        MultiRsrcInfoQuery mriq = filter(inPathLogic, inCustom);
        // The count is read once before paging and fixes how many pages are fetched. Rows added
        // during the pass are not reached.
        int totalRows = mriq.selectCount().getTotalItemCount();

        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Starting transform of " + totalRows
                          + " of type " + inPathLogic.toString(), this);
        }
        // Pages are numbered from 1. Example: 250 rows fetch pages 1, 2 and 3, because the counter
        // goes 250, 150, 50 and then -50, which ends the loop. A count of 0 runs no select at all.
        int pageNumber = 1;
        while (totalRows > 0)
        {
            mriq.setPageNum(pageNumber++);
            RsrcInfo[] ris = mriq.select();
            for (int x = 0; x < ris.length; x++)
            {
                RsrcInfo theRsrcInfo = ris[x];
                // One resource failing is logged and counted, and the loop moves on to the next
                // row in the page.
                try
                {
                    transformResource(theRsrcInfo, inPathLogic);
                    mNumFormatted++;
                }
                catch (Throwable t)
                {
                    if (Logger.isErrorEnabled(this))
                    {
                        Logger.error("Unable to transform resource:" +
                                      theRsrcInfo.getName(), t, this);
                    }
                    mNumErrs++;
                }
            }
            // Steps down by the same PAGE_SIZE that filter sets on the query, so the loop count
            // matches the number of pages.
            totalRows -= PAGE_SIZE;
        }
    }

    /**
     * An out-of-order pair is only logged and never stops the pack. An empty map has nothing
     * to verify.
     */
    private void verifyOrder(TreeMap inSortedEntries)
    {
        Iterator i = inSortedEntries.keySet().iterator();
        String theCurrentEntry;
        // The previous key is seeded with the first key. An empty map leaves the iterator
        // exhausted, so the loop body never runs.
        String thePreviousEntry = i.hasNext() ? (String) i.next() : null;

        while (i.hasNext())
        {
            theCurrentEntry = (String)i.next();

            // The keys come from a TreeMap ordered by this same RsrcManifest.compare, so a
            // negative result here means the comparator disagreed with the order it produced.
            if (RsrcManifest.compare(theCurrentEntry, thePreviousEntry) < 0)
            {
                Logger.error("Error while verifying sorted entries, current entry:" +
                              theCurrentEntry + ", previous entry:" + thePreviousEntry ,this);
            }

            thePreviousEntry = theCurrentEntry;
        }
    }

    private void transformResource(RsrcInfo inRsrcInfo, PathLogicIdx inPathLogic)
        throws Exception
    {
        // The source file is found from path logic, spec and version, while the target directory
        // is found from the resource ID alone.
        File thePreSuvaRsrcFile = Resource.getInternalRepoFile(mRsrcCtx,
                                                               inPathLogic,
                                                               inRsrcInfo.getResourceSpec(),
                                                               inRsrcInfo.getVersionNumber());
        File theSuvaRsrcDir = Resource.getInternalRepoFile(inRsrcInfo.getResourceID(), mRsrcCtx);

        ResourceManifest resourceManifest = ResourceManifest.getFileManifest(thePreSuvaRsrcFile);

        try
        {
            ResourceManifestWrapper theManifestWrapper = new ResourceManifestWrapper(resourceManifest);

            transformManifestToSuvaRsrcDir(inRsrcInfo.getResourceSpec(),
                                           inRsrcInfo.getVersionNumber(),
                                           theManifestWrapper,
                                           theSuvaRsrcDir);
        }
        finally
        {
            // Runs even when the transform throws, so the manifest is invalidated before any
            // exception leaves this method.
            resourceManifest.setInvalid();
        }

        // This point is reached only when the transform returned normally, so a failed conversion
        // never removes its source file.
        if (mDeleteResources)
        {
            thePreSuvaRsrcFile.delete();
        }
    }

    /**
     * Adapts ResourceManifest to ManifestInterface by forwarding all three calls unchanged, so the
     * transform can also accept manifest sources other than a packaged file.
     */
    class ResourceManifestWrapper
        implements ManifestInterface
    {
        private ResourceManifest mResourceManifest;

        ResourceManifestWrapper(ResourceManifest inManifest)
        {
            mResourceManifest = inManifest;
        }

        public ResourceEntryIterator getEntryIterator()
            throws ResourceException
        {
            return mResourceManifest.getEntryIterator();
        }

        public String getCheckinOSName()
        {
            return mResourceManifest.getCheckinOSName();
        }

        public InputStream getInputStream(ResourceEntry inEntry)
            throws ResourceException
        {
            return mResourceManifest.getInputStream(inEntry);
        }
    }


    ////////////////////////////////////////////////////////////////////
    // TO SUVA METHOD
    ////////////////////////////////////////////////////////////////////

    public interface ManifestInterface
    {
        /**
         * Entries may come in any order, because the transform collects them and sorts them
         * itself.
         */
        ResourceEntryIterator getEntryIterator()  throws ResourceException;

        String getCheckinOSName();

        /**
         * Called once for each file entry that has no back reference. The caller closes the
         * returned stream.
         */
        InputStream getInputStream(ResourceEntry inEntry) throws ResourceException;
    }

    /**
     * Packs one resource version into inSuvaRsrcDir. Calls for the same spec must come in
     * ascending version order: store throws on a lower version, and a back-referencing entry can
     * only be resolved from values an earlier call already stored.
     */
    public void transformManifestToSuvaRsrcDir(
            ResourceSpec inSpec,
            VersionNumber inVers,
            ManifestInterface inManifest,
            File inSuvaRsrcDir)
        throws Exception
    {
        // want iterator over the entries in lexical order, just
        // accumulate in a tree sorted by keys using the RsrcManifest compare method
        // which is intended for sorting pathnames ordered
        // so that files appear before dirs in the same
        // directory
        TreeMap theSortedEntries = makeKeySortedTreeMap();

        // The packer is created only after every entry has been collected and sorted, since
        // packing is told the entries are already in order.
        RsrcPacker theRsrcPacker     = null;
        // loop over entries, accumulating them in sorted order
        ResourceEntryIterator rei = inManifest.getEntryIterator();

        while (rei.hasNext())
        {
            ResourceEntry re = rei.next();

            String theRelPath = re.getRelPathWFwdSlashes();

            // Example of normalisation: directory "lib" becomes "lib/", and file "a/b//" becomes
            // "a/b".
            if (re.getType().equals(SubnodeType.DIRECTORY))
            {
                // if it isn't already terminated, then append separator
                if (!ResourceStringUtils.endsInSeparator(theRelPath))
                {
                    theRelPath = theRelPath+"/";
                }
            }
            else
            {
                // it's a file, sanitize by stripping all trailing separators
                while (ResourceStringUtils.endsInSeparator(theRelPath))
                {
                    theRelPath = theRelPath.substring(0, theRelPath.length()-1);
                }
            }

            // If two entries normalise to the same path, the later one replaces the earlier one in
            // the map.
            theSortedEntries.put(theRelPath, re);
        }

        // now, pack entries in order
        // set the packer OS, need to handle case where OS is null, which
        // is probably an indication that this is a posix rsrc and the
        // os info wasn't checked in.
        //
        // if the os is null, just treat it as a posix resource.
        // if the str for win is found, treat it as a windows
        // package. otherwise, treat it as posix.
        verifyOrder(theSortedEntries);
        // The packer writes into the target directory found by resource ID.
        theRsrcPacker = new RsrcPacker(inSuvaRsrcDir, null);


        String theOSName = inManifest.getCheckinOSName();
        // Example: "Windows NT" lowercases to a string containing "window", so wasPosix is false.
        // "Linux" and null both give true.
        boolean wasPosix = theOSName == null ||
                theOSName.toLowerCase().indexOf("window") == -1;
        theRsrcPacker.setOSInfo(wasPosix, theOSName);


        // Starts at the version being packed and is lowered to the smallest back reference met.
        // Table versions below it are flushed at the end. With no back references, only versions
        // below inVers are flushed, so this version's sizes stay available to later versions.
        VersionNumber theEarliestBackRef = inVers;
        Iterator entries = theSortedEntries.entrySet().iterator();
        while (entries.hasNext())
        {
            // Directories keep a size of 0 and a null digest. Back-referencing files get their
            // compressed size and digest from the table.
            long theUncompressedSize = 0;
            long theCompressedSize   = 0;
            byte[] theMD5Digest      = null;

            Map.Entry theMapEntry = (Map.Entry)entries.next();
            String       theFormattedRelPath = (String)       theMapEntry.getKey();
                  ResourceEntry theEntry             = (ResourceEntry)    theMapEntry.getValue();

                  VersionNumber theBackRef = theEntry.getBackRef();

            if (theEntry.getType().equals(SubnodeType.FILE))
            {
                // The uncompressed size always comes from the manifest, even when the data lives
                // in another version.
                theUncompressedSize = theEntry.getSize();
                if (theBackRef == null)
                {
                    // file is packed by itself, not a backref to something else
                    InputStream theEntryStream = null;
                    File theTmpFile = null;
                    InputStream theCompressedStream = null;
                    boolean success = false;
                    try
                    {
                        // compress into a temp disk file, then pack it
                        // from there, passing the compressed size too
                        theTmpFile = File.createTempFile("Patched_", null);
                        theEntryStream = inManifest.getInputStream(theEntry);
                        // compress
                        theMD5Digest       = MiscUtils.compressAndGetMD5(theEntryStream, theTmpFile);
                        theCompressedSize = theTmpFile.length();

                        // compare the computed md5 digest with the one recorded in the manifest
                        if (theEntry.getMD5Digest() != null &&
                            !java.util.Arrays.equals(theEntry.getMD5Digest(), theMD5Digest))
                        {
                            if (Logger.isDebugEnabled(this))
                            {
                                Logger.debug("Non-matching md5 calculated for " +
                                              " resource= " + inSpec +
                                              " version= " + inVers +
                                              " entry=" + theEntry.getRelPathWFwdSlashes(),
                                              this);
                            }
                        }
                        // Stored under the current version so that later versions' back references
                        // can reuse the values. store throws if a higher version of this spec is
                        // already recorded, which fails this whole resource.
                        mCompressedSizeTable.store(inSpec, inVers, theEntry.getRelPathWFwdSlashes(),
                                                   theCompressedSize, theMD5Digest);

                        theCompressedStream = new FileInputStream(theTmpFile);

                        // and pack
                        theRsrcPacker.packThenCloseDataStream(theCompressedStream,
                                                              theCompressedSize);
                        // Set only after packing returned, and handed to the cleanup Sequence
                        // below.
                        success = true;
                    }
                    finally
                    {
                        final InputStream theFinalEntryStream = theEntryStream;
                        final InputStream theFinalCompressedStream = theCompressedStream;
                        final File theFinalTmpFile = theTmpFile;
                        // The three cleanup steps close the entry stream, close the compressed
                        // stream and then delete the temp file. Each step checks for null because
                        // the try may have failed before that object was created.
                        new Sequence(success)
                        {
                            public void populateActions()
                            {
                                addAction(
                                      new Action()
                                      {
                                          public void exec()
                                              throws IOException
                                          {
                                              if (theFinalEntryStream != null)
                                              {
                                                  theFinalEntryStream.close();
                                              }
                                          }
                                      });
                                addAction(
                                      new Action()
                                      {
                                          public void exec()
                                              throws IOException
                                          {
                                              if (theFinalCompressedStream != null)
                                              {
                                                  theFinalCompressedStream.close();
                                              }
                                          }
                                      });
                                addAction(
                                     new Action()
                                     {
                                          public void exec()
                                            throws ResourceException
                                         {
                                             if (theFinalTmpFile != null)
                                             {
                                                 ResourceFileUtils.deleteDirectory(theFinalTmpFile);
                                             }
                                         }
                                     });
                            }
                        }.exec();
                    }
                }
                else
                {
                    // has backref
                    // keep track of the earliest backref to later prune the compressed size table

                    if (theEarliestBackRef.isGreaterThan(theBackRef))
                    {
                        theEarliestBackRef = theBackRef;
                    }

                    // The version being packed is the exclusive upper bound. If the referenced
                    // version has no recorded sizes, get uses the next higher recorded version
                    // below it.
                    SizeAndDigest theSAndD = mCompressedSizeTable.get(inSpec, theBackRef,
                                                                         theEntry.getRelPathWFwdSlashes(), inVers);
                    theCompressedSize = theSAndD.mCompressedSize;
                    theMD5Digest      = theSAndD.mMD5Digest;
                    // When get forwarded the lookup, the back reference is rewritten to the
                    // version that really holds the data. Example: back reference 3 resolved from
                    // version 4 becomes 4. A resolved version lower than the back reference is
                    // rejected.
                    if (!theBackRef.equals(theSAndD.mVers))
                    {
                        if (theBackRef.isGreaterThan(theSAndD.mVers))
                        {
                            throw new Exception("Fwd-mapped version " + theSAndD.mVers +
                                                     " is not higher for " +
                                                    " resource= " + inSpec +
                                                    " version= " + inVers +
                                                    " entry=" + theEntry.getRelPathWFwdSlashes());
                        }
                        theBackRef = theSAndD.mVers;
                    }
                }
            }
            // else is a dir

            theRsrcPacker.packEntryCluster(theFormattedRelPath,
                                           theUncompressedSize,
                                           theCompressedSize,
                                           theEntry.getTime(),
                                           theEntry.getType(),
                                           theEntry.getPerms(),
                                           theEntry.getLinkTarget(),
                                           theMD5Digest,
                                           true, // indicate that the entries are already in order
                                           theBackRef);
        }

        // Called once, after the last entry. The flush below runs only if packing finished without
        // throwing.
        theRsrcPacker.finish();

        // clean out entries that we're done with from the compressed size table
        mCompressedSizeTable.flushEarlierVersions(inSpec, theEarliestBackRef);
    }

    // utility data structure to keep compressed sizes and digests in memory
    // so that backref entries can reuse the values of the version they refer to.
    //
    // Logically the table looks like
    //
    //    resource_spec version relpath -- compressed_size MD5 version
    //
    // It keeps a TreeMap for each resource spec, keyed by version number.
    // The values of the inner tree map are hashes keyed on relPath.
    //
    // Versions of a resource spec have to be stored in ascending order.

    static class CompressedSizeTable
    {
        /**
         * Only the highest stored version of the spec is compared with inVers, and an equal
         * version passes, so each file entry of one version can be stored in turn. Example: with 3
         * and 5 stored, storing 4 throws, while storing 5 again is accepted.
         */
        public void store(ResourceSpec inSpec, VersionNumber inVers, String inEntryRelPath,
                          long inCompressedSize, byte[] inMD5Digest)
            throws Exception
        {
            TreeMap theVersionsOfASpec = (TreeMap)mSpecKeyHash.get(inSpec);

            if (theVersionsOfASpec == null)
            {
                theVersionsOfASpec = new TreeMap();
                mSpecKeyHash.put(inSpec, theVersionsOfASpec);
            }

            // reject out-of-order versions
            if (theVersionsOfASpec.size() > 0)
            {
                VersionNumber theHighestPrevVersion = (VersionNumber)theVersionsOfASpec.lastKey();
                if (theHighestPrevVersion.isGreaterThan(inVers))
                {
                    throw new Exception("Non-sequential processing of versions detected " +
                                        inSpec + " " + inVers + " " + theHighestPrevVersion);
                }
            }

            HashMap theEntriesOfAVersion = (HashMap)theVersionsOfASpec.get(inVers);

            if (theEntriesOfAVersion == null)
            {
                theEntriesOfAVersion = new HashMap();
                theVersionsOfASpec.put(inVers, theEntriesOfAVersion);
            }
            // Paths are the raw getRelPathWFwdSlashes form, not the normalised map key. get is
            // called with the same raw form, so the two match.
            theEntriesOfAVersion.put(inEntryRelPath, new SizeAndDigest(inCompressedSize, inMD5Digest,
                                                                       inVers));
        }

        /**
         * inStopVersion is an exclusive upper bound for forwarding a version that has no entries
         * of its own.
         */
        public SizeAndDigest get(ResourceSpec inSpec, VersionNumber inVers,
                                 String inEntryRelPath, VersionNumber inStopVersion)
            throws Exception
        {
            TreeMap theVersionsOfASpec = (TreeMap)mSpecKeyHash.get(inSpec);

            if (theVersionsOfASpec == null)
            {
                throw new Exception("Unable to find size and digest for " +
                                    inSpec + " " + inVers + " " + inEntryRelPath);
            }

            HashMap theEntriesOfAVersion = (HashMap)theVersionsOfASpec.get(inVers);

            if (theEntriesOfAVersion == null)
            {
                // memoizes the fwd mapping
                // top tree has to be sorted in ascending order for the subMap to work

                SortedMap theSortedMap = theVersionsOfASpec.subMap(inVers, inStopVersion);

                if (theSortedMap.size() == 0)
                {
                    throw new Exception("Unable to find fwd-moved version for " +
                                        inSpec + " " + inVers + " " + inEntryRelPath);
                }

                VersionNumber theNextHighestVersion = (VersionNumber)theSortedMap.firstKey();

                theEntriesOfAVersion = (HashMap)theVersionsOfASpec.get(theNextHighestVersion);
                // The missing version is stored as another key for the same HashMap. Later lookups
                // skip the range search, and entries later stored under the target version are
                // seen through this key too.
                theVersionsOfASpec.put(inVers, theEntriesOfAVersion);
            }


            // Fails when the version exists but has no entry for this path.
            SizeAndDigest theInfo = (SizeAndDigest)theEntriesOfAVersion.get(inEntryRelPath);

            if (theInfo == null)
            {
                throw new Exception("Unable to find info entry for " +
                                    inSpec + " " + inVers + " " + inEntryRelPath);
            }


            return theInfo;
        }

        /**
         * Removes every version key strictly below inExclMaxVers, including keys created by
         * forwarding in get. An unknown spec is a no-op.
         */
        public void flushEarlierVersions(ResourceSpec inSpec, VersionNumber inExclMaxVers)
        {
            TreeMap theVersionsOfASpec = (TreeMap)mSpecKeyHash.get(inSpec);

            if (theVersionsOfASpec == null)
            {
                return;
            }

            SortedMap theHeadMap = theVersionsOfASpec.headMap(inExclMaxVers);

            // The keys are copied first, because the headMap is a live view of the tree and
            // removing from the tree while iterating the view would throw
            // ConcurrentModificationException.
            VersionNumber[] theVersionsToRmv = (VersionNumber[])theHeadMap.keySet().toArray(sZeroVersions);

            for (int i = 0; i < theVersionsToRmv.length; i++)
            {
                VersionNumber theVersToRmv = theVersionsToRmv[i];

                theVersionsOfASpec.remove(theVersToRmv);
            }
        }

        // HashMap keyed by ResourceSpec
        private HashMap mSpecKeyHash = new HashMap();
    }

    /**
     * The empty array only tells toArray to return a VersionNumber array.
     */
    static final VersionNumber[] sZeroVersions = new VersionNumber[0];

    /**
     * Fixed size, digest and version under which one file entry was stored. mVers differs from the
     * version asked for when get forwarded the lookup.
     */
    static class SizeAndDigest
    {
        SizeAndDigest(long inCompressedSize, byte[] inMD5Digest, VersionNumber inVers)
        {
            mCompressedSize = inCompressedSize;
            mMD5Digest      = inMD5Digest;
            mVers           = inVers;
        }

        final long mCompressedSize;
        final byte[] mMD5Digest;
        final VersionNumber mVers;
    }

    /////////////////////////////////////////////////////////////////////
    // INSTANCE PRIVATE
    ////////////////////////////////////////////////////////////////////

    private MultiRsrcInfoQuery filter(final PathLogicIdx inPathLogic,
                                      boolean inCustom)
    {
        // Starts from all rows and adds a condition limiting the path logic index column to this
        // single value.
        MultiRsrcInfoQuery mriq = MultiRsrcInfoQuery.all();
        mriq.addFilter(
            new ObjectFilter()
            {
                public void addFilterCondition(QueryContext ctx)
                {
                    ResourceTable rt =
                        (ResourceTable) ctx.getFirstTable();
                    ConditionalExpression pathLogicIdx =
                        ResourceTable.in(rt.cPathLogicIdx(),
                                         ResourceTable.rList(new String[] {inPathLogic.toString()}));
                    ctx.addAndWhereCondition(pathLogicIdx);
                }
            });
        // Ascending version order is what lets CompressedSizeTable.store accept each version of a
        // spec. Rows of different specs may interleave because the table keeps each spec
        // separately.
        mriq.setObjectOrder(RsrcInfoOrder.BY_VERSION_ASC);
        mriq.setPageSize(PAGE_SIZE);
        // Maps the boolean onto the query's Boolean custom filter, so each pass handles either
        // custom or non-custom resources.
        mriq.setCustomFilter(inCustom ? Boolean.TRUE : Boolean.FALSE);
        return mriq;
    }

    public int getNumTransformed()
    {
        return mNumFormatted;
    }

    public int getNumErrors()
    {
        return mNumErrs;
    }

    /**
     * Make a TreeMap keyed by paths, sorted in such a way that files live before dirs
     */
    private TreeMap makeKeySortedTreeMap()
    {
        // Keys are cast to String, which holds because only normalised path strings are put into
        // the map.
        return new TreeMap(new Comparator()
            {
                public int compare(Object inA, Object inB)
                {
                    return RsrcManifest.compare((String) inA, (String) inB);
                }
            });
    }

    public ResourceMigrator(ResourceSubsystem inResourceSubsystem)
    {
        // This context is used to locate both the old file and the new directory of every
        // resource.
        mRsrcCtx = inResourceSubsystem.getImpl(this);

        Logger.initializeLoggingSystem();
    }



    ////////////////////////////////////////////////////////////////////
    // FIELDS
    ////////////////////////////////////////////////////////////////////

    private boolean mDeleteResources = true;

    /**
     * Counts failed resources, plus one for an aborted pass.
     */
    private int mNumErrs = 0;

    private int mNumFormatted = 0;

    private ResourceSubsysImpl mRsrcCtx;

    /**
     * Used both as the query page size and as the paging loop step, so it must keep serving both.
     */
    private static final int PAGE_SIZE = 100;


    /**
     * Lives as long as the migrator and is shared by all passes and resources. Entries are pruned
     * only by flushEarlierVersions.
     */
    private CompressedSizeTable mCompressedSizeTable = new CompressedSizeTable();
}
