/*
 * Keeps resource metadata for subclasses and adds three shared services: reference-counted locks,
 * a table of pushes, and file persistence through the application's RPC serializer. A resource's
 * first lock takes it off the LRU list, and its last unlock puts it back. Subclasses supply that
 * list through removeFromLRU and setAsLRU. Each lock also holds a DeferredDeleteTable lock for the
 * resource's spec, which is released once per successful unlock. The lock and push methods are
 * synchronized on this instance, so lockResource, unlockResource and remove cannot interleave.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLocalException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePersistenceException;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The MetaDbase stores resource metadata.
 */
abstract class MetaDbase implements Messages {
  ////////////
  // Fields
  ////////////
  protected ResourceSubsysImpl          mRsrcCtx = null;
  /**
   * Maps each PushID to its RsrcPushImpl; filled by put and emptied by remove(PushID), and read by
   * the push lookups below.
   */
  protected HashMap                     mPushHashMap = new HashMap();
  protected DirPath                     mAbsRepoRoot = null;
  protected Application                 mApplication = null; // needed for RPC serialization, ick

  // counts the number of times resources are locked/unlocked
  private LockMap                       mLockMap = new LockMap();

  /**
   * Holds one LockCount per resource ID. An entry exists only while that resource has a nonzero
   * lock count, because unlockResource drops the entry when the count reaches zero.
   */
  private class LockMap {
    private HashMap mHashMap = new HashMap();
    void put(LockCount inLockCount) {
      mHashMap.put(inLockCount.getResourceID(), inLockCount);
    }
    LockCount get(ResourceID inResourceID) {
      return (LockCount) mHashMap.get(inResourceID);
    }
    void remove(ResourceID inResourceID) {
      mHashMap.remove(inResourceID);
    }
    /**
     * Discards every count without calling setAsLRU, so the resources involved are not returned to
     * the LRU list.
     */
    void removeAllLocks() {
      mHashMap.clear();
    }
  }

  /**
   * Per-resource lock counter. Only the transitions 0 to 1 and 1 to 0 touch the LRU list, so
   * nested locks on the same resource cost nothing extra.
   */
  private class LockCount {
    private Resource                    mResource;
    private int                         mCount = 0;
    private MetaDbase                   mMetaDbase;

    LockCount(MetaDbase inMetaDbase, Resource inResource) {
      mMetaDbase = inMetaDbase;
      mResource = inResource;
    }
    ResourceID getResourceID() {
      return mResource.getResourceID();
    }

    /**
     * For example, the first lock moves the count from 0 to 1 and calls removeFromLRU, so the
     * resource can no longer be chosen for eviction. A second lock moves it from 1 to 2 and does
     * nothing else.
     */
    public synchronized void increment() throws ResourceException {
      mCount++;
      if (mCount == 1) {
        mMetaDbase.removeFromLRU(mResource);
      }
    }

    /**
     * Throws instead of going below zero. When the count goes from 1 to 0 the resource goes back
     * on the LRU list. The new count is returned so the caller can drop the entry at zero.
     */
    public synchronized int decrement() throws ResourceException {
      if (mCount == 0) {
        throw new ResourceException("rsrc.msg0062");
      }
      mCount--;
      if (mCount == 0) {
        mMetaDbase.setAsLRU(mResource);
      }
      return mCount;
    }

    public int getCount() {
      return mCount;
    }
  }

  /**
   * Only stores the context. No metadata is loaded until inflate runs startupResources.
   */
  MetaDbase(ResourceSubsysImpl inRsrcCtx, Application inApplication, DirPath inAbsRepoRoot) throws ResourceException {
    mRsrcCtx = inRsrcCtx;
    mApplication = inApplication;
    mAbsRepoRoot = inAbsRepoRoot;
  }

  //////////////////////
  // marker -- lock  //
  //////////////////////
  abstract void removeFromLRU(Resource inResource) throws ResourceException;
  /**
   * Subclasses own the LRU list. LockCount calls removeFromLRU on a resource's first lock and
   * setAsLRU when its count falls back to zero.
   */
  abstract void setAsLRU(Resource inResource) throws ResourceException;

  //
  // whenever a resource has been requested, it is "locked" so that
  // it cannot be moved onto the LRU list and deleted prematurely.
  // A counter is kept so that the same resource can be locked more
  // than once.
  //
  public synchronized void lockResource(Resource inResource, boolean inHonorDeleteLockMutex)
      throws ResourceException {
    // The tree lock is entered before anything else. If any later step throws, the finally block
    // leaves it again, so enter and leave stay paired.
    DeferredDeleteTable.enterLockWithinTree(inResource.getResourceSpec(), inHonorDeleteLockMutex);
    boolean didSucceed = false;
    try {
      // An existing count means the data was already checked, so the file test below runs only for
      // a resource's first lock.
      LockCount theLockCount = mLockMap.get(inResource.getResourceID());
      if(theLockCount == null) {

        // If the data doesn't exist, there's no point in locking it.
        {
          File theInternalRepoFile = inResource.getInternalRepoFile(mRsrcCtx);
          // A missing data file means no LockCount is created. The exception then reaches the
          // finally block, which releases the tree lock.
          if (!theInternalRepoFile.exists()) {

            // the data isn't actually here, so can't lock
            if(Logger.isDebugEnabled(this)) {
              Logger.debug(
                "Resource data is not found: " +
                  inResource +
                  " file=" +
                  theInternalRepoFile, this);
            }
            throw new ResourceNotLocalException("rsrc.msg0478", new Object[] {
              inResource});
          }
        }

        // first lock on this resource
        theLockCount = new LockCount(this, inResource);
        // The entry is stored before increment, and increment's 0 to 1 step then removes the
        // resource from the LRU list.
        mLockMap.put(theLockCount);
      }
      theLockCount.increment();
      didSucceed = true;
    } finally {
      // didSucceed is set only after increment returns, so a failed file check or a failing
      // removeFromLRU leaves it false.
      if(!didSucceed) {
        DeferredDeleteTable.leaveLockWithinTree(inResource.getResourceSpec());
      }
    }
  }


  /**
   * Each call must match a successful lockResource, and a resource with no entry throws. Example:
   * after two locks the count is 2. The first unlock leaves 1 and keeps the entry. The second
   * unlock leaves 0, puts the resource on the LRU list and removes the entry.
   */
  public synchronized void unlockResource(Resource inResource) throws ResourceException {
    LockCount theLockCount = mLockMap.get(inResource.getResourceID());
    if(theLockCount == null) {
      throw new ResourceNotLocalException("rsrc.msg0174", new Object[] {
        inResource});
    }
    if(theLockCount.decrement() == 0) {
      mLockMap.remove(inResource.getResourceID());
    }
    // Reached only after the lookup and decrement succeed, so each successful unlock releases
    // exactly one tree lock.
    DeferredDeleteTable.leaveLockWithinTree(inResource.getResourceSpec());
  }


  /**
   * Returns 0 both for resources never locked and for fully unlocked ones, because entries are
   * removed when they reach zero.
   */
  public synchronized int getLockCount(ResourceID inResourceID) {
    LockCount theLockCount = mLockMap.get(inResourceID);
    if(theLockCount == null) {
      return 0;
    }
    return theLockCount.getCount();
  }

  //////////////////////
  // marker -- inflate/ deflate
  //////////////////////
  public void inflate() throws ResourceException {
    startupResources();
  }

  /**
   * Tests the same internal repository file that lockResource requires before a first lock.
   */
  protected boolean verifyDataExists(Resource inResource) {
    return inResource.getInternalRepoFile(mRsrcCtx).exists();
  }

  /**
   * Called here only through inflate.
   */
  abstract void startupResources() throws ResourceException;

  //////////////////////
  // marker -- resources
  //////////////////////

  public abstract Resource get(ResourceSpec inResourceSpec, VersionNumber inOptionalVersionNumber, PushID inOptionalPushID) throws
      ResourcePersistenceException, ResourceNotLocalException;
  public abstract Resource get(ResourceID inResourceID, PushID inOptionalPushID) throws
      ResourcePersistenceException, ResourceNotLocalException;

  public abstract void add(Resource inRsrc, VersionedSaveContext inSaveContext) throws
      ResourcePersistenceException;

  //
  // remove the meta-data from the table
  //
  abstract void removeMetaData(Resource inResource) throws ResourceException, ResourcePersistenceException;

  /**
   * Refuses while any lock is held. The lock check and the removal share this instance's monitor
   * with lockResource, so no lock can be taken in between. The resource leaves the LRU list before
   * its metadata is dropped.
   */
  public synchronized void remove(Resource inResource) throws
      ResourcePersistenceException, ResourceException {
    if(getLockCount(inResource.getResourceID()) > 0) {
      throw new ResourceException("rsrc.msg0447", new Object[] {
        inResource});
    }
    removeFromLRU(inResource);
    removeMetaData(inResource);
  }

  abstract Resource getMostRecentVersionOnMS(ResourceSpec inResourceSpec) throws ResourcePersistenceException;

  abstract Resource grabVersion(ResourceSpec inResourceSpec, long inSizeBytes, String inType, HostID inHostID,
      String inPath, boolean inConfigurable, boolean inHierarchical, boolean inHasPermissions, HostSetID inHostSetID,
      VersionedSaveContext inSaveContext, CategoryIDSet inCategoryIDSet, PluginID inPluginID)
      throws ResourceException;

  //////////////////////
  // marker -- pushes
  //////////////////////
  synchronized void put(RsrcPushImpl inRsrcPushImpl) throws ResourcePersistenceException {
    // A push with the same ID replaces the earlier entry.
    mPushHashMap.put(inRsrcPushImpl.getPushID(), inRsrcPushImpl);
  }

  /**
   * An unknown ID is only logged as a warning. Nothing is thrown.
   */
  synchronized void remove(PushID inPushID) throws ResourcePersistenceException {
    RsrcPushImpl theRsrcPushImpl = (RsrcPushImpl) mPushHashMap.get(inPushID);
    if(theRsrcPushImpl != null) {
      mPushHashMap.remove(inPushID);
    }else if(Logger.isWarnEnabled(this)) {
      Logger.warn(ROXMessageManager.messageAsString("rsrc.PUSH_NOT_FOUND"), this);
    }
  }

  synchronized RsrcPushImpl get(PushID inPushID) {
    return (RsrcPushImpl) mPushHashMap.get(inPushID);
  }

  int getNumPushes() {
    return mPushHashMap.size();
  }

  /**
   * Scans every push, wrapping each in a new RsrcPush before comparing IDs. If none matches, it
   * throws instead of returning null.
   */
  public synchronized RsrcPush getRsrcPush(PushID inPushID) throws ResourceException {
    Iterator theImplIter;    
    Collection theRsrcPushCollection = mPushHashMap.values();
    theImplIter = theRsrcPushCollection.iterator();

    while(theImplIter.hasNext()) {
      RsrcPush theRsrcPush = new RsrcPush(
          (RsrcPushImpl) theImplIter.next());
      if (theRsrcPush.getPushID().equals(inPushID))
        return theRsrcPush;
    }
    throw new ResourceException("rsrc.msg0246", new Object[] { inPushID });
  }

  /**
   * Builds a new Vector of RsrcPush wrappers, which is empty when no pushes are stored.
   */
  synchronized Vector getAllPushes() {
    Vector thePushVector = new Vector();
    Iterator theImplIter;    
    Collection theRsrcPushCollection = mPushHashMap.values();

    theImplIter = theRsrcPushCollection.iterator();
    while(theImplIter.hasNext()) {
      RsrcPush theRsrcPush = new RsrcPush((RsrcPushImpl) theImplIter.next());
      thePushVector.add(theRsrcPush);
    }
    return thePushVector;
  }

  //////////////////////
  // marker -- util
  //////////////////////
  void object2File(RPCSerializable inRPCSerializable, File inFile) throws ResourcePersistenceException {
    try {
      // Parent directories and the file are created first, so writing to a new path does not fail
      // for lack of a directory.
      inFile.getParentFile().mkdirs();
      inFile.createNewFile();
      FileWriter theWriter = new FileWriter(inFile);
      try {
        mApplication.getNetSubsystem().getRPC().serializeObject(null, inRPCSerializable, theWriter);
      } finally {
        // Closing in finally means the writer is closed before the catch block deletes the file on
        // any failure, so no partial file remains.
        theWriter.close();
      }
    } catch(Exception e) {
      inFile.delete();   // burn this evidence!
      Object[] theSubs = {inFile};
      throw new ResourcePersistenceException("rsrc.msg0026", e, theSubs);
    }
  }

  /**
   * Reads back what object2File wrote, through the same RPC layer. The caller casts the result.
   * The reader is always closed, and any failure is wrapped together with the file's absolute
   * path.
   */
  Object file2Object(File inFile) throws ResourcePersistenceException {
    Object theObject = null;
    try {
      FileReader theFileReader = new FileReader(inFile);
      try {
        theObject = mApplication.getNetSubsystem().getRPC().deSerializeObject(null, theFileReader);
      } finally {
        theFileReader.close();
      }
      return theObject;
    } catch(Exception e) {
      Object[] theSubs = {inFile.getAbsolutePath()};
      throw new ResourcePersistenceException("rsrc.msg0027", e, theSubs);
    }
  }

  //////////////////////
  // marker -- forTestOnly
  //////////////////////
  void forTestOnly_verifyEquivalent(MetaDbase inOther) throws ResourcePersistenceException {
    // Checks that both databases have the same number of resource IDs and that every ID here is
    // also in the other. It also checks that each resource's data directory exists on disk. The
    // first mismatch throws.
    ArrayList theResources = getAllResIDs();
    ArrayList theOtherResources = inOther.getAllResIDs();
    int theNumResources = theResources.size();
    if(theNumResources != theOtherResources.size()) {
      throw new ResourcePersistenceException("rsrc.msg0175");
    }
    for(int i = 0; i < theNumResources; i++) {
      ResourceID theResID = (ResourceID) theResources.get(i);
      if(!theOtherResources.contains(theResID)) {
        throw new ResourcePersistenceException("rsrc.msg0176", new Object[] {
          theResID});
      }
      File theRsrcDir = null;
      try {
        // Any Throwable raised while resolving the directory, including runtime errors, is
        // rethrown as a persistence exception.
        theRsrcDir =
            theResID.getByIDQuery().select()
                .getResource(Key.sKey).toFile(mRsrcCtx);
      } catch(Throwable t) {
        throw new ResourcePersistenceException(t);
      }
      if(!theRsrcDir.exists()) {
        throw new ResourcePersistenceException(new Exception("Resource file does not exist: " + theRsrcDir));
      }
    }
  }

  //////////////////////
  // marker -- abstract methods
  //////////////////////
  abstract boolean clearSpace(long inNumBytes) throws ResourceException;

  public abstract ArrayList getAllResIDs() throws ResourcePersistenceException;
  public abstract Resource getNextHighestVersion(ResourceSpec inResourceSpec, VersionNumber inVersionNumber)throws ResourceException;
  public abstract Resource getNextLowestVersion(ResourceSpec inResourceSpec, VersionNumber inVersionNumber)throws ResourceException;
  public abstract long getResourceDataBytesInDir(File inDir);

}
