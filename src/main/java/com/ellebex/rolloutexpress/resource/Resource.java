package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedPersistentBean;
import com.ellebex.rolloutexpress.persist.VersionedPersistentObject;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceSpecException;
import com.ellebex.rolloutexpress.resource.packageformat.MetaMetaData;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.repopaths.PathLogicIdx;
import com.ellebex.rolloutexpress.resource.repopaths.RepoPathLogic;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A <code>Resource</code> represents an individual versionable item.
 * Each <code>Resource</code> is uniquely specified by the fields
 * provided in <code>ResourceSpec</code>.
 */
public class Resource extends VersionedPersistentObject
        implements StandardObject, RPCSerializable {

    /**
     * Static and shared by every size cache, default 250.
     */
    private static int MAX_CACHED_SIZES = 250;

    /**
     * Set the maximum number of cached entries of sizes in any given
     * address space.  Last recently accessed sizes will be cached up to
     * <code>inMaxCachedSizes</code>.  Only affects caches created after
     * the call.
     */
    public static void setMaxCachedSizes(int inMaxCachedSizes) {
        // The eviction check reads this field on every insertion, so a new limit also bounds
        // caches that already exist. Only their initial capacity was fixed when they were created.
        MAX_CACHED_SIZES = inMaxCachedSizes;
    }

    /**
     * This will be the same for all versions of a particular resource.
     */
    private ResourceSpec mResourceSpec = new ResourceSpec();

    // the type of this resource
    private String mType;

    private boolean mIsConfigurable;

    private boolean mIsHierarchical;

    /**
     * If resource was originally added to repo with permissions, then this
     * will be true
     */
    private boolean mHasPermissions;

    // origin HostID (where resource came from if discovered resource)
    private HostID mSourceHostID;

    // Full path to resource (which may not even be on this host!)
    private String mSourcePath;

    private HostSetID mPlatform;

    /**
     * Specifies the format of <code>mSourcePath</code>.
     */
    private PathLogicIdx mPathLogicIdx;

    /**
     * ID of plugin from which we were created, if any.  Else null.
     */
    private PluginID mPluginID;

    /**
     * Categories cached from the DB; null until first loaded.
     */
    private CategoryIDSet mCategories;

    public Resource() { }

    /**
     * @throws IllegalStateException if the spec is null or the size is negative.
     */
    Resource(ResourceSpec inResourceSpec,
             long inSize,
             String inType,
             HostID inSourceHostID,
             String inSourcePath,
             boolean inConfigurable,
             boolean inHierarchical,
             boolean inHasPermissions,
             HostSetID inPlatform,
             PluginID inPluginID) {
        // inSize is only checked here, never stored, because sizes come from the manifest.
        if (inResourceSpec != null &&
            inSize >= 0) {

            mResourceSpec = inResourceSpec;
            adjust(inType,
                       inSourceHostID,
                       inSourcePath,
                       inConfigurable,
                       inHierarchical,
                       inHasPermissions,
                       inPlatform,
                       inPluginID);
        } else {
            throw new IllegalStateException("Illegal parameters");
        }
    }

    /**
     * Sets the descriptive fields, resets the path logic to SUVA and makes
     * the resource visible.
     */
    void adjust(String inType,
                HostID inSourceHostID,
                String inSourcePath,
                boolean inConfigurable,
                boolean inHierarchical,
                boolean inHasPermissions,
                HostSetID inPlatform,
                PluginID inPluginID) {
        mType = inType;
        mSourceHostID = inSourceHostID;
        mSourcePath = inSourcePath;
        mIsConfigurable = inConfigurable;
        mIsHierarchical = inHierarchical;
        mHasPermissions = inHasPermissions;
        mPlatform = inPlatform;
        mPluginID = inPluginID;

        // Every adjust() resets the path logic to SUVA, overwriting any value given to
        // setPathLogicIdx earlier.
        mPathLogicIdx = PathLogicIdx.SUVA;
        setVisibility(Visibility.VISIBLE);
    }

    public ResourceID getResourceID() {
        // Assumes the persisted object ID is always a ResourceID.
        return (ResourceID)getObjectID();
    }

    public ResourceSpec getResourceSpec() {
        return mResourceSpec;
    }

    /**
     * Ordered String
     */
    public String getVersionString() {
        return getVersionNumber().getAsString();
    }

    /**
     * The full size: metadata (including meta-meta) plus data.
     */
    public long getSize(ResourceSubsysImpl inCtx)
        throws ResourceException {
        // All three size getters share one cached Sizes entry. The first call for an ID reads the
        // manifest.
        return cacheSizes(getResourceID(), inCtx).mFullSize;
    }

    /**
     * The meta-data only size, including meta-meta.
     */
    public long getMetaOnlySize(ResourceSubsysImpl inCtx)
        throws ResourceException {
        return cacheSizes(getResourceID(), inCtx).mMetaSize;
    }

    public long getPackingTime(ResourceSubsysImpl inCtx)
        throws ResourceException {
        return cacheSizes(getResourceID(), inCtx).mPackingTime;
    }

    /**
     * Next time the size is retrieved, it will be the actual.
     */
    public static void resetCachedSize(ResourceID inResourceID, ResourceSubsysImpl inCtx) {
        // Uses the same lock as cacheSizes, so a removal cannot interleave with a lookup and load.
        synchronized (sCachesByAddr) {
            getSizeCache(inCtx).remove(inResourceID);
        }
    }

    /**
     * There is one size cache per local node address, so nodes sharing this JVM never see each
     * other's entries.
     */
    private static final Hashtable/*<RoxAddress,Map>*/ sCachesByAddr =
        new Hashtable();

    /**
     * Last recently accessed sizes.  Key/value are <code>ResourceID</code>/
     * <code>Sizes</code>.
     */
    private static Map/*<ResourceID,Sizes>*/ getSizeCache(ResourceSubsysImpl inCtx) {
        // Lookup and creation happen under one lock, so two threads cannot create separate caches
        // for the same address.
        synchronized (sCachesByAddr) {
            RoxAddress theAddress = inCtx.getApplication().getLocalNodeAddress();
            Map theSizeCache = (Map)sCachesByAddr.get(theAddress);
            if (theSizeCache == null) {
                // Access order (true) makes get() move an entry to most-recently-used. With a
                // limit of 250, inserting a 251st ID evicts the least recently read one.
                theSizeCache = new LinkedHashMap(MAX_CACHED_SIZES + 1,
                                                 0.75f, true) {
                    public boolean removeEldestEntry(Map.Entry eldest) {
                        return size() > MAX_CACHED_SIZES;
                    }
                };
                sCachesByAddr.put(theAddress, theSizeCache);
            }
            return theSizeCache;
        }
    }

    /**
     * If not already there, then get the sizes from the manifest.  If it *is*
     * already there, then get it from there and make it the MRU.
     */
    private static Sizes cacheSizes(final ResourceID inResourceID,
                                    ResourceSubsysImpl inCtx)
        throws ResourceException {
        // Even get() changes an access-ordered map, so reads need this lock too. The manifest read
        // also runs while holding it, so all size loads are serialized.
        synchronized (sCachesByAddr) {
            Map theSizeCache = getSizeCache(inCtx);

            Sizes theResult = (Sizes)theSizeCache.get(inResourceID);
            // Only successful results are cached. If access() throws, nothing is stored and the
            // next call reads the manifest again.
            if (theResult == null) {
                theResult = (Sizes)new ResourceAccessor(inCtx, null) {
                    public Object innerAccess() throws ResourceException {
                        RsrcManifest theManifest = getManifest(inResourceID, null);
                        MetaMetaData theMetaMetaData =
                            theManifest.getMetaMetaData(Key.sKey);
                        // A zero meta-meta size is rejected here, so it is never cached.
                        if (theMetaMetaData.mMetaMetaSize == 0) {
                            MiscUtils.throwUPE(5072140);
                        }
                        // Example: meta sans meta-meta 300 plus meta-meta 20 gives meta 320.
                        // Adding data 1000 gives full 1320.
                        long theMetaSize = theMetaMetaData.mMetaSizeSansMetaMeta
                            + theMetaMetaData.mMetaMetaSize;
                        long theFullSize = theMetaSize + theMetaMetaData.mDataSizeSansAnyMeta;
                        return new Sizes(theFullSize,
                                         theMetaSize,
                                         theMetaMetaData.mPackingTime);
                    }
                }.access();
                theSizeCache.put(inResourceID, theResult);
            }
            return theResult;
        }
    }

    /**
     * No-op; sizes are read from the manifest instead.
     */
    private void setSize(long inSize) {}

    public boolean dataExists(ResourceSubsysImpl inResourceSubsysImpl) {
        return toFile(inResourceSubsysImpl).exists();
    }

    /**
     * Size is not stored on the object; always -1.
     */
    private long getSize() {
        // The size is not stored on the object; use getSize(ResourceSubsysImpl).
        return -1;
    }

    public String getType() {
        return mType;
    }

    /**
     * Descriptions are not stored; always null.
     */
    ///CLOVER:OFF

    public String getDescription() {
        return null;
    }

    /**
     * Same as getTimeStamp() from superclass
     */
        public Date getCheckInTime() {
        return getTimeStamp();
    }

    /**
     * same as getUserID() from superclass
     */
        public UserID getCheckInUserID() {
        return getUserID();
    }

    ///CLOVER:ON

    public File toFile(ResourceSubsysImpl inResourceSubsysImpl) {
        return getInternalRepoFile(inResourceSubsysImpl);
    }

    ///CLOVER:OFF
    public String toString() {
        // The separator depends on the platform, for example spec "/" version on Unix.
        return new StringBuffer().append(mResourceSpec.toString()).append(File.separator)
            .append(getVersionNumber().getAsString()).toString();
    }
    ///CLOVER:ON

    public File getInternalRepoFile(ResourceSubsysImpl inResourceSubsysImpl) {
        return getInternalRepoFile(getResourceID(), inResourceSubsysImpl);
    }

    public static File getInternalRepoFile(ResourceID inResourceID,
                                           ResourceSubsysImpl inResourceSubsysImpl) {
        // This is the per-ID directory under the repo root, ending in a separator.
        return new File(
            RsrcManifest.getResourceIDDirWTrailingSeparator(Key.sKey,
                                                            inResourceSubsysImpl.getAbsRepoRootString(),
                                                            inResourceID));
    }

    public static File getInternalRepoFile(ResourceSubsysImpl inResourceSubsysImpl,
                                           PathLogicIdx inPathLogicIdx,
                                           ResourceSpec inResourceSpec,
                                           VersionNumber inVersionNumber) {
        String theRepoRoot =
            inResourceSubsysImpl.getAbsRepoRoot().toLocal();
        return getInternalRepoFile(theRepoRoot, inPathLogicIdx, inResourceSpec,
                inVersionNumber);
    }

    private static File getInternalRepoFile(String inRepoRoot,
                                            PathLogicIdx inPathLogicIdx,
                                           ResourceSpec inResourceSpec,
                                           VersionNumber inVersionNumber) {

        // The parts are plain concatenation with no separator added, so the root and relative dir
        // must supply them. Version "1.2" ends the path in "1.2.zip".
        String theRepoRelDir = RepoPathLogic.getSpecRepoRelDir(inPathLogicIdx,
                                                               inResourceSpec);
        StringBuffer theStringBuff = new StringBuffer(inRepoRoot);
        theStringBuff.append(theRepoRelDir);
        theStringBuff.append(inVersionNumber.getAsString());
        theStringBuff.append(".zip");
        return new File(theStringBuff.toString());
    }

    ///CLOVER:OFF
    // these are informational "metadata" returned in our RsrcInfo object.

    public boolean getIsConfigurable() {
        return mIsConfigurable;
    }

    ///CLOVER:ON

    public boolean getIsHierarchical() {
        return mIsHierarchical;
    }

    ///CLOVER:OFF

    public String getSourcePath() {
        return mSourcePath;
    }

    public HostID getSourceHostID() {
        return mSourceHostID;
    }

    ///CLOVER:ON

    public HostSetID getPlatform() {
        return mPlatform;
    }

    /**
     * Gives you the <code>PathLogicIdx</code> as a String for serialization.
     */
    public String getPathLogicIdx() {
        // mPathLogicIdx is null until adjust() or setPathLogicIdx() runs. Calling this before then
        // throws NullPointerException.
        return mPathLogicIdx.toString();
    }

    /**
     * Null unless we were created by a plugin.
     */
    public PluginID getPluginID() {
        return mPluginID;
    }

    /**
     * Equality and hashCode both use only the object ID, so they stay consistent.
     */
    public boolean equals(Object inObj) {
        if (inObj != null && inObj instanceof Resource) {
            Resource theOther = (Resource) inObj;
            return getObjectID().equals(theOther.getObjectID());
        }
        return false;
    }

    public int hashCode() {
        return getObjectID().hashCode();
    }

    public void setType(String inType) {
        mType = inType;
    }

    public void setDescription(String inDescription) {
    }

    /**
     * To change the name when it is user-added
     */
    void setName(String inName) throws ResourceSpecException {
        mResourceSpec.setName(inName);
    }

    public String getName() {
        return mResourceSpec.getName();
    }

    public void setCustomParentID(ResourceID inCustomParentID) {
        mResourceSpec.setCustomParentID(inCustomParentID);
    }

    public ResourceID getCustomParentID() {
        return mResourceSpec.getCustomParentID();
    }

    public void setIsConfigurable(boolean inIsConfigurable) {
        mIsConfigurable = inIsConfigurable;
    }

    public void setIsHierarchical(boolean inIsHierarchical) {
        mIsHierarchical = inIsHierarchical;
    }

    private void setHasPermissions(boolean inHasPermissions) {
        mHasPermissions = inHasPermissions;
    }

    public void setSourcePath(String inSourcePath) {
        mSourcePath = inSourcePath;
    }

    public void setSourceHostID(HostID inSourceHostID) {
        mSourceHostID = inSourceHostID;
    }

    public void setPlatform(HostSetID inPlatform) {
        mPlatform = inPlatform;
    }

    void setPathLogicIdx(String inPathLogicIdxString) {
        // Inverse of getPathLogicIdx(): it rebuilds the index from its string form.
        mPathLogicIdx = PathLogicIdx.FACTORY.get(inPathLogicIdxString);
    }

    public static short getStringMajor(String inVersion) {
        // "3.7" gives 3. With no '.', indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        int thePointIdx = inVersion.indexOf('.');
        return (short) Integer.valueOf(inVersion.substring(0, thePointIdx)).
            intValue();
    }

    public static short getStringMinor(String inVersion) {
        int thePointIdx = inVersion.indexOf('.');
        // With no '.', the whole string is parsed, so "5" gives 5. The short cast wraps values
        // above 32767, so 70000 becomes 4464. Non-digits throw NumberFormatException.
        return (short) Integer.valueOf(inVersion.substring(thePointIdx + 1,
                inVersion.length())).intValue();
    }

    CategoryIDSet getCategories()
        throws PersistenceManagerException, RPCException {
        // Null means not yet loaded. Once set, the set is never refreshed from the table here.
        if (mCategories == null) {
            setCategories(ResourceToCategoryLinkTable.DEFAULT.getCategories(getResourceID()));
        }
        return mCategories;
    }

    void setCategories(CategoryIDSet inCategories) {
        mCategories = inCategories;
    }

    protected void trSaveMS(VersionedPersistentBean latest,
                               VersionedSaveContext ctx) 
        throws PersistenceManagerException {
        try {
            // Throw PME if this is a plugin resource and user is not plugin.
            Plugin.checkWritePermissions(new RsrcInfo(this));

            Resource theTheLatest = (Resource)latest;

            if (theTheLatest != null) {
                // The plugin ID must stay the same across saves. Plugin to another plugin, plugin
                // to none, and none to plugin are all rejected.
                if (theTheLatest.getPluginID() != null &&
                    !theTheLatest.getPluginID().equals(mPluginID)) {
                    // This is plugin resource and we are trying to change it
                    //  to a non-plugin resource.
                    throw new PersistenceManagerException(
                            new ROXMessage("rsrc.CANT_UPDATE_PLUGIN_RESOURCE",
                                new String[]{ mResourceSpec.getName() }));
                } else if (theTheLatest.getPluginID() == null &&
                           mPluginID != null) {
                    // This is a non-plugin resource and we are trying to change
                    //  it to a plugin resource.
                    throw new PersistenceManagerException(
                            new ROXMessage("rsrc.PLUGIN_CANT_UPDATE_RESOURCE",
                                new String[]{ mResourceSpec.getName() }));
                }
            }

            // Cache categories before super.save()
            CategoryIDSet theCats = getCategories();

            // getCategories() ran before this call, so an unloaded set was read from the link
            // table as it stood before this save.
            super.trSaveMS(latest, ctx);

            // Update category links after save
            updateCategories(theCats);

            incrementUpdateCountInSave();
        } catch (RPCException e) {
            throw new PersistenceManagerException(e);
        }
    }

    private void updateCategories(CategoryIDSet inOldCat)
        throws PersistenceManagerException, RPCException {
            // The last flag is true only when this object's ID equals the root ID.
            ResourceToCategoryLinkTable.DEFAULT.updateCategoriesMS(getResourceID(),
                                                                   new CategoryUpdateContext(inOldCat),
                                                                   getResourceID().equals(getRootID()));
    }

    protected ObjectID getRootObjectID() {
        return super.getRootObjectID();
    }

    /**
     * Cached per resource ID. mFullSize already includes mMetaSize.
     */
    private static class Sizes {
        long mFullSize;
        long mMetaSize;
        long mPackingTime;

        Sizes(long inFullSize, long inMetaSize, long inPackingTime) {
            mFullSize = inFullSize;
            mMetaSize = inMetaSize;
            mPackingTime = inPackingTime;
        }
    }
}
