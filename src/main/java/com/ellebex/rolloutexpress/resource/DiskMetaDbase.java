/*
 * Keeps an in-memory index of resources whose metadata is stored on disk as one record file, with
 * a fixed name, inside each resource's data directory. startupResources deletes some working
 * directories and points InnerDbase at the top-level resources directory, but the recursive scan
 * only runs on the first call to an InnerDbase getter. The scan reads each record, checks that its
 * data exists, and enters it into the by-ID map, the by-spec-and-version map and the LRU tracker.
 * A corrupt record's directory is deleted. Lookups fall back to a push's virtual resources, and
 * clearSpace evicts the least recently used unlocked resources until the requested bytes are
 * freed.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLocalException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePersistenceException;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.repopaths.PathLogicIdx;
import com.ellebex.rolloutexpress.resource.repopaths.RepoPathLogic;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * This is the current implementation of Resource Persistence, which allows
 * Resources to be local.  It simply serializes Resource objects to disk,
 * and keeps the Database contents in memory (for fast access).
 */
class DiskMetaDbase extends MetaDbase implements Messages {
    /**
     * The resource meta data file name extension.
     */
    private static final String sRsrcMetaDataExt = "_SerializedResource_";
    
    /**
     * Holds the three indexes and defers the directory scan until one of them is first needed. The
     * flag is set before scanning because the scan itself calls addMappings, which re-enters the
     * getters and so init on the same thread.
     */
    class InnerDbase 
    {
        private ResourcesByVersionedSpec mByVersionedSpec;
        private ResourcesByID mByID;
        private LRUDatabase mLRUDatabase;
        private boolean mInited;
        /**
         * Must be set through setDir before any getter runs, since init passes it straight to the
         * scan.
         */
        private File mDir;
        
        InnerDbase()
        {
            mByVersionedSpec = new ResourcesByVersionedSpec();
            mByID = new ResourcesByID();
            // Gets the outer instance so getLRU can ask it for lock counts.
            mLRUDatabase = new LRUDatabase(DiskMetaDbase.this);
            mInited = false;
            mDir = null;
        }
        
        /**
         * Reports whether the scan has been triggered, without triggering it as the other getters
         * do.
         */
        boolean getInited()
        {
            return mInited;
        }
        
        private void init()
        {
            synchronized (this) {
                if (mInited) {
                    return;
                }
                // Set before scanning so that re-entrant init calls made during the scan return at
                // once instead of starting the scan again.
                mInited = true;
                startupResources(mDir);
            }
        }
        
        /**
         * Each getter calls init first, so the first access of any map populates all of them.
         */
        ResourcesByVersionedSpec getByVersionedSpec()
        {
            init();
            return mByVersionedSpec;
        }
        
        ResourcesByID getByID()
        {
            init();
            return mByID;
        }
        
        LRUDatabase getLRUDatabase()
        {
            init();
            return mLRUDatabase;
        }
        
        /**
         * Resets the flag so the next getter scans the new directory. The maps are not cleared, so
         * entries from an earlier scan remain unless overwritten.
         */
        public void setDir(File inDir)
        {
            synchronized (this) {
                mDir = inDir;
                mInited = false;
            }
        }
        
        
        //get the resources for this directory.
        private void startupResources(File inDir)
        {
    
    
            // listFiles returns null when the path is not a directory or cannot be read.
            File[] theSubFiles = inDir.listFiles();
    
            
            if (theSubFiles == null) {
                /*The directory does not exist.  Do nothing*/
                return;
            }
             
            // Recurses into subdirectories, so record files are found at any depth below the
            // starting directory.
            for (int i = 0; i < theSubFiles.length; i++) {
                File theSubFile = theSubFiles[i];
                if (theSubFile.isDirectory()) {
                    startupResources(theSubFile);
                }
                else {
                    if (isSerializedRoxResourceRecord(theSubFile)) {
                        Resource theResource = null;
                        try {
                            theResource = (Resource) file2Object(theSubFile);
                                // A record whose data is missing is treated like a corrupt record
                                // and goes to the same handler below.
                                if (! verifyDataExists(theResource)) {
                                    throw new ResourceException("rsrc.RECORD_NO_FILE");
                                }
                            
                            addMappings(theResource);
    
                                // Uses the data file's existing modification time, so the LRU
                                // order from before a restart is kept.
                                startupReadIntoLRU(theResource);
                        } catch (Throwable exc) {
                            if (Logger.isErrorEnabled(this))
                                Logger.error(
                                    ROXMessageManager.messageAsString(
                                        "rsrc.INFLATE_ERROR",
                                        new Object[] {theSubFile.getAbsolutePath()}),
                                    exc,
                                    this);
                            /*
                             * Blow away the entire directory of the
                             * corrupted record.
                             */
                            ResourceFileUtils.deleteDirectorySnuff(
                                getRsrcDirForSerializedRsrcRec(theSubFile));                        
                        }
                    }
                }
            }
        }
    }
    
    private InnerDbase mInnerDbase;
    /**
     * Set by any size walk; used only by the test hook below.
     */
    private boolean mDirIsTraversed = false;
    
    /**
     * True once either a size walk or the lazy scan has happened.
     */
    boolean forTestOnly_DidDirTraversalOccur()
    {
        return mDirIsTraversed || mInnerDbase.getInited();
    }
    
    DiskMetaDbase(
        ResourceSubsysImpl inRsrcCtx,
        Application inApplication,
        DirPath inAbsRepoRoot)
        throws ResourceException
    {
        super(inRsrcCtx, inApplication, inAbsRepoRoot);
        // No disk access happens here; the scan waits for startupResources and a first lookup.
        mInnerDbase = new InnerDbase();
    }
    
    /**
     * Return the total size of all Resource Data in the specified
     * directory.  This method traverses the directory recursively, and knows
     * to ignore meta-data files and so forth.
     *
     * @param inDir the directory whose contained Resource Data should be
     *              totaled up.
     */
    public long getResourceDataBytesInDir (File inDir)
    {
        // For example, a directory holding a 100-byte data file, a 50-byte record file and a
        // subdirectory with a 30-byte data file totals 130. A plain file passed directly is
        // counted in full, even if it is a record file.
        mDirIsTraversed = true;
        if (!inDir.isDirectory()) {
            return inDir.length();
        } else {
            File[] theSubs = inDir.listFiles();
            // An unreadable directory counts as zero bytes.
            if (theSubs == null) {
                return 0;
            }
            long theTotal = 0;
            for (int i = 0; i < theSubs.length; i++) {
                File theSub = theSubs[i];
                if (theSub.isDirectory()) {
                    theTotal += getResourceDataBytesInDir(theSub);
                } else if (!isSerializedRoxResourceRecord(theSub)) {
                    theTotal += theSub.length();
                }
            }
            return theTotal;
        }
    }

    public void removeFromLRU(Resource inResource)
        throws ResourceException
    {
        // Only stops LRU tracking; the lookup maps keep the resource.
        mInnerDbase.getLRUDatabase().remove(inResource);
    }

    public void setAsLRU(Resource inResource)
    {
        // Stamps the data file with the current time, making the resource the most recently used.
        mInnerDbase.getLRUDatabase().markUnlocked(inResource, GranularTimeMode.SET_FILE_TIME);
    }

    // used upon startup.
    public void startupReadIntoLRU(Resource inResource)
    {
        // Unlike setAsLRU, this keeps the file's existing time, so startup does not reorder
        // resources.
        mInnerDbase.getLRUDatabase().markUnlocked(inResource, GranularTimeMode.READ_FILE_TIME);    
    }

    public Resource get(
        ResourceSpec inResourceSpec,
        VersionNumber inVersion,
        PushID inPushID) // maybe null
        throws ResourcePersistenceException, ResourceNotLocalException
    {
        // Looks in the local map first, then in the push's virtual resources, and otherwise
        // throws, so a null result is never returned.
        Resource theResource = mInnerDbase.getByVersionedSpec()
                               .get(new VersionedSpec(inResourceSpec, inVersion));
        // The push fallback is tried only when a push ID is given.
        if ((theResource == null) && (inPushID != null)) {
            RsrcPushImpl thePush = get(inPushID);
            if (thePush != null) {
                theResource = thePush.getResourceIfVirtual(inResourceSpec, inVersion);
            }
        }
        
        if (theResource == null) {
            Object[] theSubs = {
                inResourceSpec, inVersion
            };
            throw new ResourceNotLocalException(
                "rsrc.msg0019", theSubs);
        }
        return theResource;
    }
    
    public Resource get(ResourceID inResourceID, PushID inPushID) // maybe null
        throws ResourcePersistenceException, ResourceNotLocalException
    {
        // Same lookup order as the spec-and-version variant, keyed by resource ID.
        Resource theResource = mInnerDbase.getByID().get(inResourceID);
        if ((theResource == null) && (inPushID != null)) {
            RsrcPushImpl thePush = get(inPushID);
            if (thePush != null) {
                theResource = thePush.getResourceIfVirtual(inResourceID);
            }
        }
        
        if (theResource == null) {
            Object[] theSubs = {
                inResourceID
            };
            throw new ResourceNotLocalException(
                "rsrc.msg0020", theSubs);
        }
        return theResource;
    }
    
    private void addMappings(Resource inResource)
    {
        // Holding the InnerDbase lock keeps the two maps in step across concurrent add and remove
        // calls; each map also locks itself per operation.
        synchronized (mInnerDbase) {
            mInnerDbase.getByID().put(inResource.getResourceID(), inResource);
            mInnerDbase.getByVersionedSpec().put(
                new VersionedSpec(inResource.getResourceSpec(), inResource.getVersionNumber()),
                inResource);
        }
    }
    
    private void removeMappings(Resource inResource)
    {
        synchronized (mInnerDbase) {
            mInnerDbase.getByID().remove(inResource.getResourceID());
            // The key is rebuilt from the resource's current spec and version number.
            mInnerDbase.getByVersionedSpec().remove(
                new VersionedSpec(inResource.getResourceSpec(), inResource.getVersionNumber()));
        }
    }
    
    //////////////////////////////////////////////////////////////////
    //  Inner Maps
    //////////////////////////////////////////////////////////////////
    private class ResourcesByVersionedSpec {
        /**
         * Every access goes through the synchronized methods below, which lock this wrapper.
         */
        private HashMap mHashMap;
        
        ResourcesByVersionedSpec () {
            mHashMap = new HashMap();
        }
        
        synchronized void put(VersionedSpec inVersionedSpec, Resource inResource) {
            mHashMap.put(inVersionedSpec, inResource);
        }
        
        synchronized Resource get(VersionedSpec inVersionedSpec) {
            return (Resource)mHashMap.get(inVersionedSpec);
        }
        
        synchronized void remove(VersionedSpec inVersionedSpec) {
            mHashMap.remove(inVersionedSpec);
        }
    }    

    private class ResourcesByID {
        private HashMap mHashMap;
        
        ResourcesByID() {
            mHashMap = new HashMap();
        }
        
        synchronized void put(ResourceID inResourceID, Resource inResource) {
            mHashMap.put(inResourceID, inResource);
        }
        
        synchronized Resource get(ResourceID inResourceID) {
            return (Resource)mHashMap.get(inResourceID);
        }
        
        synchronized void remove(ResourceID inResourceID) {
            mHashMap.remove(inResourceID);
        }
        
        /**
         * Returns a copy, so callers can iterate it without holding the lock.
         */
        synchronized ArrayList getAllResourceIDs() {
            return new ArrayList(mHashMap.keySet());
        }        
    } 

    //////////////////////////////////////////////////////////////////
    //  Interface Implementation
    //////////////////////////////////////////////////////////////////

    public synchronized void add(Resource inResource, VersionedSaveContext inVersionedSaveContext_Ignored)
        throws ResourcePersistenceException
    {
        // The ID must be set, and the record is written to disk before the maps are updated.
        ResourceID theResourceID = inResource.getResourceID();
        
        if (theResourceID == null) {
            throw new ResourcePersistenceException("rsrc.msg0021");    
        }
        object2File(inResource, getSerializedResourceFile(inResource));

        addMappings(inResource);
    }
    
    public synchronized void removeMetaData(Resource inResource)
        throws ResourcePersistenceException
    {
        // The maps are cleared first. A missing record file is not an error, but a failed delete
        // throws with the file's path. LRU tracking is not changed here.
        removeMappings(inResource);
        File theMetaDataFile = getSerializedResourceFile(inResource);
        if (theMetaDataFile.exists()) {
            if (!theMetaDataFile.delete()) {
                Object[] theSubs = {
                    theMetaDataFile
                };
                throw new ResourcePersistenceException(
                    "rsrc.msg0022", theSubs);
            }    
        }    
    }    
        
    Resource getMostRecentVersionOnMS(ResourceSpec inResourceSpec)
        throws ResourcePersistenceException
    {
        // Always fails; this store has no path to the most recent version.
        throw new ResourcePersistenceException("rsrc.msg0023");
    }
    
    Resource grabVersion(
        ResourceSpec inResourceSpec,
        long inSize,
        String inType,
        HostID inSourceHostID,
        String inSourcePath,
        boolean inConfigurable,
        boolean inHierarchical,
        boolean inHasPermissions,
        HostSetID inPlatform,
        VersionedSaveContext inVersionedSaveContext,
        CategoryIDSet inCategoryIDSet,
        PluginID pluginID)
        
        throws ResourceException
    {
        // Always fails with the same message as getMostRecentVersionOnMS.
        throw new ResourceException("rsrc.msg0023");
    }

    void startupResources() throws ResourceException 
    {
        File theClassicDir = RepoPathLogic.getPathLogicSubDir(
            PathLogicIdx.CLASSIC, mRsrcCtx);
        // These three directories are deleted on every startup before the resource tree is
        // registered.
        ResourceFileUtils.deleteDirectory(theClassicDir);

        File thePushDir =
            new File(RsrcDirLayout.getPushDir(mRsrcCtx).toLocal());
        ResourceFileUtils.deleteDirectory(thePushDir);

        File theRedmondDir = RepoPathLogic.getPathLogicSubDir(
            PathLogicIdx.REDMOND, mRsrcCtx);
        ResourceFileUtils.deleteDirectory(theRedmondDir);
        
        File theResourceTopLevelDir = new File(RsrcManifest
            .getSuvaResourcesDirWTrailingSeparator(mRsrcCtx.getAbsRepoRootString())
            .toString());
        // Registers the directory only; the scan runs on the first index access.
        startupResources(theResourceTopLevelDir);
    }

    private void startupResources(File inDir) throws ResourceException 
    {
        mInnerDbase.setDir(inDir);
    }

    public ArrayList getAllResIDs() throws ResourcePersistenceException
    {
        // A snapshot of the IDs at the time of the call.
        return mInnerDbase.getByID().getAllResourceIDs();
    }

    /**
     * Wipes out as many LRU resources as necessary to open up
     * inIncrAmountNeeded bytes of space.  If the method cannot
     * free enough space, it will wipe out as much as possible, and then return
     * false.  Returns true if all requested space is made (no
     * guarantees as to how long this situation will last, though).
     *
     * @param inIncrAmountNeeded the incremental amount of space needed and
     *        requested by the caller to free.
     */
    boolean clearSpace(long inIncrAmountNeeded) throws ResourceException 
    {
        // Worked example: asking for 500 bytes, with LRU resources of 300 and 400 bytes, leaves
        // 200 after the first removal and -200 after the second, so it returns true with 700
        // freed. A request of zero or less returns true without evicting anything.
        long theRemainingAmtNeeded = inIncrAmountNeeded;
        
        while (theRemainingAmtNeeded > 0) {
            Resource theLRUCandidate = mInnerDbase.getLRUDatabase().getLRU();
            if (theLRUCandidate == null) {
                return false;
            }
            long theSize = 0;
            try {
                theSize = mRsrcCtx.removeResource(theLRUCandidate);
                theRemainingAmtNeeded -= theSize;
            } catch (ResourceException exc) {
                // The first failed removal stops the loop; resources already removed stay removed.
                throw new ResourcePersistenceException(
                    "rsrc.msg0196", exc, new Object[] {
                        theLRUCandidate
                    }
                );
            }
        }
        return true;    
    }

    public Resource getNextHighestVersion(
        ResourceSpec inResourceSpec,
        VersionNumber inVersionNumber) throws ResourceException 
    {
        // Always fails; version stepping is not provided by this store.
        throw new ResourceException("rsrc.msg0476");    
    }

    public Resource getNextLowestVersion(
        ResourceSpec inResourceSpec,
        VersionNumber inVersionNumber) throws ResourceException 
    {
        // Always fails with the same message as getNextHighestVersion.
        throw new ResourceException("rsrc.msg0476");
    }

    /**
     * This is the class used to maintain the information needed to make a
     * decision as to the LRUResource.
     */
    private class LRUDatabase
    {
        /**
         * The ordered map gives the oldest entry, and the reverse map finds a resource's key so it
         * can be removed. Both are updated together under this object's lock.
         */
        private TreeMap mGranularTimeToResourceMap;
        private HashMap mResourceToGranularTimeMap;
        private MetaDbase mMetaDbase;
        
        LRUDatabase(MetaDbase inMetaDbase)
        {
            mGranularTimeToResourceMap = new TreeMap(new GranularTimeComparator());
            mResourceToGranularTimeMap = new HashMap();
            mMetaDbase = inMetaDbase;
        }
        
        /**
         * Replaces any earlier entry with a fresh time. A resource whose data file is missing is
         * left untracked.
         */
        synchronized void markUnlocked(Resource inResource, int inMode)
        {
            remove(inResource);
            File theFile = inResource.getInternalRepoFile(mRsrcCtx);
            
            if (!theFile.exists()) {
                // If the resource data is not local, it is not tracked.
                if (Logger.isErrorEnabled(this))
                    Logger.error(
                        ROXMessageManager.messageAsString("rsrc.DATA_MISSING",
                        new Object[] {inResource}),
                        this);
                
                return;
            }
            
            GranularTime theGranularTime =
                new GranularTime(theFile, inMode);
            mResourceToGranularTimeMap.put(inResource, theGranularTime);
            mGranularTimeToResourceMap.put(theGranularTime, inResource);
        }
        
        synchronized void remove(Resource inResource)
        {
            GranularTime theGranularTime =
                (GranularTime)mResourceToGranularTimeMap.get(inResource);
            if (theGranularTime != null){
                mResourceToGranularTimeMap.remove(inResource);
                mGranularTimeToResourceMap.remove(theGranularTime);
            }
        }
        
        /**
         * Returns the oldest unlocked resource, or null when none is left. An empty map ends the
         * loop through the NoSuchElementException thrown by firstKey.
         */
        synchronized Resource getLRU()
        {
            Resource theResource = null;
            try {
                while (true) {
                    GranularTime theEarliestGranularTime = 
                        (GranularTime)mGranularTimeToResourceMap.firstKey();
                    if (theEarliestGranularTime == null) {
                        return null;
                    }
                    theResource =
                        (Resource)mGranularTimeToResourceMap.get(
                            theEarliestGranularTime);
                    // A lock count of zero means the resource may be evicted.
                    if (mMetaDbase.getLockCount(theResource.getResourceID()) == 0) {
                        break;
                    }
                    if (Logger.isErrorEnabled(this))
                        Logger.error(
                            ROXMessageManager.messageAsString("rsrc.LOCKED_LRU_RSRC",
                            new Object[] {theResource}),
                            this);
                    // A locked resource is dropped from tracking and the loop moves to the next
                    // oldest. It returns only through a later markUnlocked.
                    remove(theResource);
                }
            } catch (NoSuchElementException exc) {
                // No unlocked resource left.
                return null;
            }
            return theResource;
        }    
    }
       
    /**
     * A timestamp paired with a unique grain, so that two GranularTime
     * objects with the same timestamp still have a unique order.
     *
     * @see #getTime()
     * @see #getGrain()
     */    
    private class GranularTime
    {
        private long mTime;
        private long mGrain;
        
        GranularTime(File inFile, int inMode)
        {
            mTime = 0;
            mGrain = 0;
            // Writes the chosen time onto the file, so a later startup read reproduces the same
            // order.
            if (inMode == GranularTimeMode.SET_FILE_TIME) {
                mTime = (new Date()).getTime();
                mGrain = getNextGrain();
                inFile.setLastModified(mTime);
            } else if (inMode == GranularTimeMode.READ_FILE_TIME) {
                // Keeps the file's own time; a fresh grain still separates entries that share that
                // time.
                mTime = inFile.lastModified();
                mGrain = getNextGrain();
            } else {
                // Any other mode value is rejected.
                throw new IllegalStateException();
            }
        }
        
        /**
         * Returns the date as milliseconds since midnight, January 1, 1970
         * GMT.
         */
        long getTime()
        {
            return mTime;
        }
        
        /**
         * Returns a value unique for this GranularTime object, such that
         * one GranularTime object may be listed as occurring after another
         * even if the getTime() calls return the EXACT same time.
         */
        long getGrain()
        {
            return mGrain;
        }
    }
    
    /** maintains next grain value.  Used to decide ties. */
    private static long sLastGrain = 0;
    /** 
     * used to find out what number should be the next time
     * component to come off.
     */
    static synchronized long getNextGrain()
    {
        // Post-increment: the first call returns 0 and the counter moves to 1.
        return sLastGrain++;
    }
    
    /**
     * This class is simply used to indicate the mode intended to be associated
     * with the intent to create a GranularTime object.
     */
    public interface GranularTimeMode
    {
        /**
         * The two modes passed to markUnlocked and checked by the GranularTime constructor.
         */
        int READ_FILE_TIME = 0;
        int SET_FILE_TIME = 1;
    }

    /**
     * Orders by time, then by grain. For example, two entries at time 1000 with grains 7 and 8
     * sort grain 7 first. Since grains are unique, only the same object compares as equal.
     */
    class GranularTimeComparator implements Comparator
    {
        public int compare(Object inA, Object inB)
        {
            GranularTime theGranularTimeA = (GranularTime)inA;
            GranularTime theGranularTimeB = (GranularTime)inB;
            long theTimeA = theGranularTimeA.getTime();
            long theTimeB = theGranularTimeB.getTime();
            
            if (theTimeA < theTimeB) {
                return -1;
            } else if (theTimeA > theTimeB) {
                return 1;
            } else {
                // they're equal, so use the grain to figure out who's
                // older.
                long theGrainA = theGranularTimeA.getGrain();
                long theGrainB = theGranularTimeB.getGrain();
                if (theGrainA < theGrainB) {
                    return -1;
                } else if (theGrainA > theGrainB) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * The record is a child, with the fixed name, of the resource's internal repository file.
     */
    private File getSerializedResourceFile(Resource inResource)
    {
        return new File(
            inResource.getInternalRepoFile(mRsrcCtx),
            sRsrcMetaDataExt);
    }
    
    private boolean isSerializedRoxResourceRecord(File inFile)
    {
        // Matches by exact file name only, in any directory.
        return inFile.getName().equals(sRsrcMetaDataExt);
    }
    
    private File getRsrcDirForSerializedRsrcRec(File inSerializedRsrcRec)
    {
        if (!isSerializedRoxResourceRecord(inSerializedRsrcRec)) {
            throw new IllegalArgumentException();
        }
        // The resource's directory is the record's parent; the path is made absolute first so a
        // relative path still has a parent.
        return inSerializedRsrcRec.getAbsoluteFile().getParentFile();
    }

}
