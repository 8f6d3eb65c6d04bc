/*
 * Deploys a resource's entries into a destination location, leaving the node operations (type
 * checks, creating files, links and directories, removal) to abstract methods a subclass supplies.
 * beginParse logs the deployment, creates the directories enclosing the destination and, in
 * REPLACE mode, removes what the new resource does not list. processEntry then maps each entry's
 * path under the destination, rejects paths that climb out of it or pass through a link created
 * earlier, and replaces any existing node of another kind. mFirstRoot and mLinkPaths carry state
 * from one processEntry call to the next.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.Resource;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.RsrcPushImpl;
import com.ellebex.rolloutexpress.resource.diffdeploy.DeployLogger;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceIOException;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.systemmodel.componentdb.DeployMode;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

abstract class Externalizer
    extends ResourceParser
{
    /**
     * Looked up from the subsystem only when a push ID is given, otherwise null; when null,
     * makeDirs reports no enclosing-directory creations.
     */
    private final RsrcPushImpl mPush;
    /**
     * Absolute form of the destination given to the constructor; every entry's relative path is
     * appended to it.
     */
    private final File         mDstLocation;
    private final DeployMode   mDeployMode;
    /**
     * Leading path segment of the first entry processed, e.g. "app" from "app/bin/run"; every
     * later entry must start with it and has it cut off.
     */
    private String             mFirstRoot = null;
    /**
     * When non-null, REPLACE mode prunes the destination node by node against the manifest instead
     * of deleting it whole, and the deployment is logged as differential.
     */
    private VersionNumber      mPrevRsrcVersion;
    // Absolute paths of the links created by this parse; no later entry may be placed beneath one.
    private final Set          mLinkPaths = new HashSet();
    
    /**
     * Receives the file-change log records; each call to it sits behind a Logger.isInfoEnabled
     * check on a file-change category.
     */
    private DeployLogger       mDeployLogger;
    
    /**
     * Node operations a subclass implements against its storage; the methods here call
     * getNodeType, getNodeSize, pathExists, createPath, removeNode, createLink and createFile.
     */
    public abstract boolean nodeIsExistingFile(File inNode) 
        throws ResourceException;
    
    public abstract boolean nodeIsExistingDir(File inNode) 
        throws ResourceException;

    public abstract SubnodeType getNodeType(File inNode) 
        throws ResourceException;
        
    public abstract long getNodeSize(File inNode) 
        throws ResourceException;
        
    public abstract String[] listFileNames(File inDir)
        throws ResourceException;

    /**
     * Must report whether a directory exists at the path; makeDirs creates the path and its
     * missing ancestors when this returns false.
     */
    public abstract boolean pathExists(File inPath) 
        throws ResourceException;
    
    public abstract void createPath(File inPath)
        throws ResourceIOException;

    public abstract void removeNode(File inNode)
        throws ResourceException;

    public abstract void createLink(File   inLinkFile, 
                                    String inLinkTarget, 
                                    long   inTime)
        throws ResourceException;
    
    public abstract void createFile(File         inSubFile, 
                                    long         inSize, 
                                    long         inTime, 
                                    InputStream  inInputStream)
        throws ResourceException;

    /**
     * The ResourceParser constructor runs first, so a null deploy mode fails with
     * NullPointerException only after it has run.
     */
    public Externalizer(ResourceID   inResourceID,
                        PushID       inPushID,
                        ResourceSubsysImpl inRsrcSysCtx,
                        File         inDstLocation,
                        DeployMode   inDeployMode,
                        VersionNumber inPrevResourceVersion,
                        DeployLogger inDeployLogger)
        throws ResourceException
    {
        super(inResourceID, inPushID, inRsrcSysCtx);
        
        mDstLocation = inDstLocation.getAbsoluteFile();
        
        if (inDeployMode == null)
        {
            throw new NullPointerException();
        }
        
        mDeployMode = inDeployMode;
        mPrevRsrcVersion = inPrevResourceVersion;
        
        // Without a push ID there is no push object, and makeDirs skips the enclosing-directory
        // callback.
        if (inPushID != null)
        {
            mPush = inRsrcSysCtx.getRsrcPushImpl(inPushID);
        }
        else
        {
            mPush = null;
        }
        
        mDeployLogger = inDeployLogger;
    }

    public File getDstLocation()
    {
        return mDstLocation;
    }

    public DeployMode getDeployMode()
    {
        return mDeployMode;
    }
    
    public RsrcPushImpl getPush()
    {
        return mPush;
    }

    /**
     * Prepares the destination for entry processing. Example: destination /opt/app in REPLACE mode
     * with no previous version: /opt is created if missing, each created level reported to the
     * push, then any node at /opt/app is removed so entries land in an empty location.
     */
    public void beginParse() throws ResourceException
    {
        Resource theResource = 
            getResourceSubsysImpl().getResource(getResourceID(), getPushID());
        
        // Only the log record differs between these two branches; the REPLACE handling below
        // branches on the previous version again.
        if (mPrevRsrcVersion != null)
        {
            if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual") )
                mDeployLogger.logDiffDeployment(theResource.getName(), 
                                                theResource.getVersionNumber(), 
                                                mDstLocation, 
                                                mDeployMode, 
                                                mPrevRsrcVersion);
        }
        else
        {
            if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual"))
                mDeployLogger.logNonDiffDeployment(theResource.getName(), 
                                                   theResource.getVersionNumber(), 
                                                   mDstLocation, 
                                                   mDeployMode);
        }
        
        // Creates missing ancestors of the destination, not the destination itself; passing true
        // makes each directory created here get reported to the push.
        makeDirs(mDstLocation.getAbsoluteFile().getParentFile(), true);
        
        // for replace resources w/o deltas, we need to do the initial
        // cleanup of deleting the top level
        if (mDeployMode.equals(DeployMode.REPLACE) )
        {
            if ( mPrevRsrcVersion == null )
            {
                // A null node type skips the removal, so a destination with nothing in place is
                // left alone.
                SubnodeType theType = getNodeType(getDstLocation());

                if ( theType != null )
                {
                    if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual.deletes"))
                        mDeployLogger.logTopLevelNonDiffReplaceDeletion(getDstLocation(), 
                                                                        getNodeType(getDstLocation()));
                    
                    removeNode(getDstLocation());
                }
            }
            // if there is a previous resource version, then we actually
            // just delete things as we come to them, or as we find out
            // that they won't be present in the resource manifest
            else
            {
                // Walks the current destination contents in sorted order alongside the new
                // manifest's entries and deletes every node the manifest does not list; listed
                // nodes are left in place here.
                new ResourceAccessor(getResourceSubsysImpl(), getFwdDeletionMap())
                {
                    public Object innerAccess()
                        throws ResourceException
                    {
                        RsrcManifest theManifest = getManifest(Externalizer.this.getResourceID(),
                                                               Externalizer.this.getPushID());
                        
                        ResourceEntryIterator theIter = theManifest.getEntryIterator();
                        
                        // Starts at the destination under the label "root" without resolving
                        // links, so a symlink is handed to process as one node and the walk never
                        // enters its target.
                        new DictionaryIter(mDstLocation, "root", false)
                        {
                            // Initialized when the anonymous iterator is constructed, before exec
                            // runs, so it already holds the first manifest listing; null means the
                            // listings are used up.
                            String mNextRsrcListing = getNextRsrcListing();
                            
                            private String getNextRsrcListing() 
                                throws ResourceException
                            {
                                if (!theIter.hasNext())
                                {
                                    return null;
                                }

                                ResourceEntry theEntry = theIter.next();

                                // Builds the absolute destination path the entry would occupy,
                                // normalized by prepareFileName so it compares like the node paths
                                // built in process.
                                return prepareFileName(new File(mDstLocation,
                                                                ResourceParser.stripRoot(theEntry.getRelPathWFwdSlashes())).getAbsolutePath());
                            }
                            
                            // Merge step; it relies on manifest entries arriving in the same order
                            // as the traversal visits nodes. Example, if compare orders these like
                            // plain strings: listings /d/a, /d/c and nodes /d/a, /d/b, /d/c. /d/a
                            // compares equal and stays; for /d/b the listing /d/a is smaller, so
                            // the loop advances to /d/c, which is greater, and /d/b is deleted;
                            // /d/c then compares equal and stays.
                            public void process(String inRelPath, File inFile, SubnodeType inSubnodeType)
                                throws ResourceException
                            {
                                // Once the manifest is exhausted, every node still visited is out
                                // of scope.
                                if (mNextRsrcListing == null)
                                {
                                    // delete out of scope
                                    logAndDeleteNonListedNode(inFile);
                                }
                                else
                                {
                                    String thePreparedFileName = prepareFileName(inFile.getAbsolutePath());
                                    
                                    int theCompare = 
                                        RsrcManifest.compare(mNextRsrcListing,
                                                             thePreparedFileName);
                                    
                                    // if the new resource has an entry that
                                    // doesn't match up with the entries in the 
                                    // dst dir, then delete the dst entry
                                    if (theCompare < 0)
                                    {
                                        // Skips listings that sort before this node; those listed
                                        // paths have no node in the destination.
                                        do
                                        {
                                            mNextRsrcListing = getNextRsrcListing();

                                            // delete everything until we're at the
                                            // end of the resource's new listings
                                            if (mNextRsrcListing == null)
                                            {
                                                // delete out of scope
                                                logAndDeleteNonListedNode(inFile);
                                                return;
                                            }
                                            
                                            theCompare = 
                                                RsrcManifest.compare(mNextRsrcListing,
                                                                     thePreparedFileName);

                                            // we're done if we found something equal
                                            // or greater than
                                        } while (theCompare < 0);

                                        // A greater listing means this node's path is not in the
                                        // manifest; the listing is kept for the next node.
                                        if (theCompare > 0)
                                        {
                                            // delete out of scope
                                            logAndDeleteNonListedNode(inFile);
                                        }
                                    }
                                    else if (theCompare != 0)
                                    {
                                        // delete out of scope
                                        logAndDeleteNonListedNode(inFile);
                                    }
                                }
                            }
                        }.exec();
                        
                        return null;
                    }
                }.access();
                
            }
        }
    }

    /**
     * When the node is a directory, DictionaryIter has already listed its children and later skips
     * each of them because it no longer exists.
     */
    private void logAndDeleteNonListedNode(File inFile) throws ResourceException
    {
        if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual.deletes"))
            mDeployLogger.logDeletionOfNonListedNode(inFile, 
                                                     getNodeType(inFile));
        
        removeNode(inFile);
    }

    /**
     * Normalizes for comparison: backslashes become '/' and trailing slashes are dropped, e.g.
     * "C:\d\x\" becomes "C:/d/x"; a path made only of slashes becomes empty.
     */
    private String prepareFileName(String inFileName)
    {
        String theResult = inFileName.replace('\\', '/');
        
        while (theResult.endsWith("/"))
        {
            theResult = theResult.substring(0, theResult.length()-1);
        }
        
        return theResult;
    }
    
    /**
     * Places one manifest entry under the destination and returns false on every path that does
     * not throw. For a FILE entry, a null stream means nothing is written and only logging
     * happens.
     */
    public boolean processEntry(ResourceEntry inResEntry, 
                                int           inEntryIdx,
                                InputStream   inInputStream)
        throws ResourceException
    {
        // Native separators from here on, so the checks below compare against File.separator.
        String theRelPath = ResourceStringUtils.toNativePath(inResEntry.getRelPathWFwdSlashes());
        
        // The first entry fixes the root segment for the whole parse; an entry with no separator,
        // such as "app", becomes the root itself.
        if (mFirstRoot == null)
        {
            int theIdx = 
                ResourceStringUtils.getSeparatorIdx(theRelPath, 0);
            
            if (theIdx == -1)
            {
                mFirstRoot = theRelPath;
            }
            else
            {
                mFirstRoot =
                    theRelPath.substring(0, theIdx);
            }
        }
        
        // Example with root "app" and '/' as separator: "app/bin/run" passes and becomes
        // "/bin/run", "lib/x" fails here, and "apple/x" passes this prefix test but leaves "le/x",
        // which the next check rejects.
        if (!theRelPath.startsWith(mFirstRoot))
        {
            throw new ResourceException("rsrc.msg0269");
        }
        
        theRelPath = 
            theRelPath.substring(mFirstRoot.length(), 
                                 theRelPath.length());
        
        // allow this if we have a top-level dir
        if (theRelPath.length() != 0 &&
            !theRelPath.startsWith(File.separator))
        {
            // Reached when the remainder is neither empty (the root entry, which maps to the
            // destination itself) nor separator-led.
            throw new ResourceException("rsrc.msg0270");
        }
        
        // entries must stay within the destination location
        if (hasParentSegment(theRelPath))
        {
            // Any ".." segment, e.g. in "/bin/../../etc", is refused before a File is built from
            // the path.
            throw new ResourceException("rsrc.msg0270");
        }
        
        File theSubFile;
        String theDstFileString = mDstLocation.getAbsolutePath() + theRelPath;
        theDstFileString = ResourceStringUtils.toNativePath(theDstFileString);
        theSubFile = new File(theDstFileString);
        // Every ancestor of the target is checked against links created earlier in this parse, so
        // no entry is written through such a link; the match is on absolute path strings.
        for (File theParent = theSubFile.getParentFile(); theParent != null; theParent = theParent.getParentFile())
        {
            if (mLinkPaths.contains(theParent.getAbsolutePath()))
            {
                throw new ResourceException("rsrc.msg0270");
            }
        }
        // Creates missing parents without push callbacks; the file-system subclass's pathExists
        // throws if an ancestor exists as something other than a directory.
        makeDirs(theSubFile.getParentFile(), false);

        // Null is treated below as no existing node.
        SubnodeType theExistingSubnodeType = getNodeType(theSubFile);
        
        if (inResEntry.getType().equals(SubnodeType.DIRECTORY))
        {
            // An existing directory is kept as is; any other existing node is removed first so the
            // directory can be made in its place.
            if (!SubnodeType.DIRECTORY.equals(theExistingSubnodeType))
            {
                if (theExistingSubnodeType != null)
                {
                    if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual.deletes"))
                        mDeployLogger.logDeletionOfNonDirToBeReplacedByDir(theSubFile, 
                                                                           theExistingSubnodeType);
                    
                    removeNode(theSubFile);
                }
                
                if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual.creates"))
                    mDeployLogger.logCreation(theSubFile, SubnodeType.DIRECTORY);
                
                makeDirs(theSubFile, false);
            }
        }
        else if (inResEntry.getType().equals(SubnodeType.FILE))
        {
            // if the stream is null, then it means this is an opimization
            if (inInputStream == null)
            {
                // so basically, we're doing nothing in the optimized case;
                // the diff engine has detected that this resource can be
                // differentially deployed by not having to do a create or
                // delete for it ... and the manifest has already been updated
                // with the new version (by the diff engine), so really,
                // we're done!
                
                if (theExistingSubnodeType != null)
                {
                    if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual.optimizations"))
                        if (SubnodeType.FILE.equals(theExistingSubnodeType))
                        {
                            // Sizes are compared only to pick the log record; the existing file is
                            // left untouched either way.
                            long theExistingNodeSize = getNodeSize(theSubFile);
                            
                            if (inResEntry.getSize() != theExistingNodeSize)
                            {
                                mDeployLogger.logOptimizedFileOfDiffSize(theSubFile, 
                                                                         theExistingNodeSize, 
                                                                         inResEntry.getSize());
                            }
                            else
                            {
                                mDeployLogger.logOptimizedNodeOfSameSize(theSubFile, 
                                                                         theExistingSubnodeType);
                            }
                        }
                        else
                        {
                            mDeployLogger.logOptimizedNodeWithDiffFilesystemNodeType(theSubFile, 
                                                                                     theExistingSubnodeType,
                                                                                     inResEntry.getType());
                        }
                }
                else
                {
                    if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual.optimizations"))
                        mDeployLogger.logOptimizedNodeWithNoFilesystemNode(theSubFile,
                                                                           inResEntry.getType());
                }
            }
            else
            {
                // An existing node of any type is removed through removeNode before the new file
                // is written.
                if (theExistingSubnodeType != null)
                {
                    if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual.deletes"))
                        mDeployLogger.logDeletionOfNodeToBeReplacedByNonDir(theSubFile, 
                                                                            theExistingSubnodeType);
                    
                    removeNode(theSubFile);
                }

                if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual.creates"))
                    mDeployLogger.logCreation(theSubFile, SubnodeType.FILE);
                
                createFile(theSubFile, inResEntry.getSize(), 
                           inResEntry.getTime(), inInputStream);
            }
        }
        else if (inResEntry.getType().equals(SubnodeType.SYMLINK))
        {
            if (theExistingSubnodeType != null)
            {
                if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual.deletes"))
                    mDeployLogger.logDeletionOfNodeToBeReplacedByNonDir(theSubFile, 
                                                                        theExistingSubnodeType);
                
                removeNode(theSubFile);
            }
            
            if (Logger.isInfoEnabled("com.sun.n1.sps.resource.deploy.filechanges.actual.creates"))
                mDeployLogger.logCreation(theSubFile, SubnodeType.SYMLINK);
            
            // Recorded after creation so later entries beneath this link are refused by the
            // ancestor check above.
            createLink(theSubFile, inResEntry.getLinkTarget(), inResEntry.getTime());
            mLinkPaths.add(theSubFile.getAbsolutePath());
        }
        else
        {
            // Entry types other than DIRECTORY, FILE and SYMLINK are rejected.
            throw new UnsupportedOperationException();
        }
        
        return false;
    }
    
    /**
     * Splits on either separator and looks for an exact ".." segment: "/a/../b" yields "", "a",
     * "..", "b" and matches, while "/a..b" does not.
     */
    private static boolean hasParentSegment(String inPath)
    {
        String[] theSegments = inPath.replace('\\', '/').split("/");
        
        for (int i=0; i<theSegments.length; i++)
        {
            if ("..".equals(theSegments[i]))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Creates inPath and its missing ancestors top down by recursing to the parent first;
     * recursion stops at the first existing ancestor or a null parent. With inIsEnclosing set and
     * a push present, each directory created is reported to the push in creation order.
     */
    private void makeDirs(File inPath, boolean inIsEnclosing)
        throws ResourceException
    {
        if (inPath == null)
            return;
        
        if (!pathExists(inPath))
        {
            makeDirs(inPath.getAbsoluteFile().getParentFile(), inIsEnclosing);
            createPath(inPath);
            
            if (mPush != null &&
               inIsEnclosing)
            {
                mPush.afterEnclosingDirCreations(getResourceID(), mDstLocation, inPath);
            }
        }
    }
}
