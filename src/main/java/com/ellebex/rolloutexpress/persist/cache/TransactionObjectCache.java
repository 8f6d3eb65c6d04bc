package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.util.logger.Logger;

import java.util.HashSet;
import java.util.Iterator;

/**
 * <code>TransactionObjectCache</code> caches the objects of a transaction
 * and also keeps track of dirty objects.
 */
public final class TransactionObjectCache
{

    /**
     * Starts empty and unflushed; the dirty ID set is created with the field.
     */
    public TransactionObjectCache (ClassMap inClassMap)
    {
        mClassMap = inClassMap;
        objectMap = new PlainObjectMap();
    }

    /**
     * Re-initializes this cache, making it as good as new.
     */
    synchronized void init()
    {
        // Clears the entries, the flushed flag and the dirty set; the hit and miss counters are
        // not reset.
        objectMap.clear();
        mFlushed = false;
        dirtyObjectIDs.clear();
    }


    /**
     * Returns the PersistentBean represented by the given object ID in this
     * cache, or null if the object is not available.
     *
     */
    PersistentBean findObject(ObjectID inObjectID)
    {
        PersistentBeanContainer poc;
        // Only the lookup and the counter update are locked; the bean is unwrapped after the lock
        // is released.
        synchronized(this)
        {
            poc = (PersistentBeanContainer)objectMap.find(inObjectID);

            if (poc == null)
                mMiss++;
            else
                mHits++;
        }
        return (poc == null) ? null : poc.pObject;
    }


    /**
     * Adds the given PersistentBean to this cache.  If an
     * object with the same ObjectID is already in the cache, it is
     * replaced only if it was read at a different flush count and
     * the given object has a higher update count.
     *
     * @param inObject the object to add the cache.
     */
    void updateObject (PersistentBean inObject, int inFlushCountAtRead)
    throws ClassMapException
    {
        // Doesn't make sense to cache null objects.
        if (inObject == null)
            return;

        PersistentBeanContainer poc = null;
        synchronized(this)
        {
            // Entries are keyed by the object ID taken from the bean manager.
            poc = (PersistentBeanContainer)objectMap.find(mClassMap.
                                                getBeanManager().
                                                getObjectID(inObject));

            // An existing entry is replaced only when it was read at a different flush count and
            // the given bean has a higher update count. Otherwise the cached entry stays.
            if (poc == null)
            {
                // No object was found in the map already.

                // Create a copy of the inObject that will be associated
                // with this transaction cache.
                // It may be a lighter clone!
                PersistentBean clonedObject = mClassMap.cloneForCache(inObject);

                // A new entry holds the clone, but it is keyed by the ID of the given bean.
                objectMap.update(
                    (createContainer(clonedObject, inFlushCountAtRead)),
                    mClassMap.getBeanManager().getObjectID(inObject));
                }
            else
            // We found an object in the map already.
            if (poc.flushCount != inFlushCountAtRead)
            {
                // Theory:
                // Another transaction updated this same object and committed
                // it.  This object in the cache is an earlier version of the
                // object, thus stale.  This should be acceptable to the
                // current transaction because we are going to update the cache
                // with an object with a higher version number.

                if (mClassMap.getBeanManager().getUpdateCount(poc.pObject) <
                    mClassMap.getBeanManager().getUpdateCount(inObject))
                {
                    // We avoid replacing the object if it is an old version.
                    // This is here to prevent the following scenario:
                    // Another transaction created and inserted a new object
                    // OBJ.  This is then committed out of order before a
                    // previous transaction which is still active, and which
                    // cares about some other previous version of OBJ.

                    poc.pObject = inObject;
                    // A replacement stores the given bean itself rather than a clone, together
                    // with its read flush count.
                    poc.flushCount = inFlushCountAtRead;
                }
            }
        }
    }


    /**
     * Removes the given object from this cache.
     *
     * @param inObjectID the ID of the object to remove.
     */
    synchronized void removeObject(ObjectID inObjectID)
    {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug(
                "removeObjTxn:"+inObjectID, this);
        }

        // add to the set of dirty objects, unless the whole cache
        // has already been invalidated.
        if (!this.mFlushed) {
            // Once flushed, the dirty set stays empty, since isDirty already reports every ID as
            // dirty.
            dirtyObjectIDs.add(inObjectID);
        }
        // The entry is dropped whether or not the cache was flushed.
        objectMap.remove(inObjectID);
    }

    /**
     * Invalidates every object within the cache.
     */
    synchronized void invalidateEntireCache()
    {
        // From here until init, isDirty is true for every ID, so the individual dirty IDs are
        // discarded.
        this.mFlushed = true;
        dirtyObjectIDs.clear();
        objectMap.clear();
    }

    /**
     * Tests whether the given object has been altered in this transaction.
     *
     * @param inObjectID the object to test dirty-ness.
     * @return <code>true</code> if the given object has been altered in this
     *          transaction; <code>false</code> otherwise.
     */
    public boolean isDirty(ObjectID inObjectID)
    {
        // Any ID counts as dirty once the whole cache has been invalidated.
        return (mFlushed || dirtyObjectIDs.contains(inObjectID));
    }


    /**
     * True if the entire cache has been invalidated at some point
     * during this cache's use.
     */
    public boolean isFlushed()
    {
        return (mFlushed);
    }


    /**
     * Synchronizes this <code>TransactionObjectCache</code> with the given
     * <code>GlobalObjectCache</code>, serializing updates across all
     * object caches.
     *
     * @param inCache the <code>GlobalObjectCache</code> to synchronize with.
     * @throws ClassMapException if cache synchronization errors occur.
     */
    synchronized void reconcileWithGlobalCache(GlobalObjectCache inCache)
    throws ClassMapException
    {
        // Locks this cache first and then the global cache. Any other code holding both locks must
        // take them in the same order.
        synchronized (inCache) {

            // The global flush count is captured before the invalidation or removals so that the
            // flushes they cause can be measured.
            int cacheFlushed = inCache.getFlushCount();

            // A flushed transaction has no dirty IDs left, so the whole global cache is
            // invalidated instead.
            if (mFlushed) {
                inCache.invalidateEntireCache();
            } else {
                // Remove all objects that are dirty.
                Iterator dirtyObjects = dirtyObjectIDs.iterator();
                while (dirtyObjects.hasNext()) {
                    inCache.removeObject((ObjectID)dirtyObjects.next());
                }
            }
            // For example, if the global count goes from 5 to 7, the shift is 2, and an entry read
            // at flush count 3 is added with 5.
            cacheFlushed = inCache.getFlushCount() - cacheFlushed;
            // Add all objects, shifting their flush counts by the number
            // of flushes that happened above.
            Iterator iter = objectMap.values();
            PersistentBeanContainer poc;
            while (iter.hasNext()) {
                poc = (PersistentBeanContainer) iter.next();
                // Null containers are skipped; each entry is passed to the global cache with false
                // as the last argument.
                if (poc != null)
                    inCache.updateObject(poc.pObject,
                                         poc.flushCount + cacheFlushed,
                                         false);
            }
        }
    }

    public String toString() {

        return "TransactionCache:" + mClassMap.getClassName() +
                ":Hits:"+mHits+
                ":Miss:"+mMiss+
                ":Flushed:" + mFlushed;
    }

    /**
     * <code>HashSet</code> containing all the dirty object IDs.
     */
    private HashSet dirtyObjectIDs = new HashSet();

    /**
     * True once the entire cache has been invalidated.
     */
    private volatile boolean mFlushed = false;

    /**
     * The cache of <code>PersistentBean</code>s.
     */
    private ObjectMap objectMap;

    /**
     * The ClassMap for this Cache
     */
    private ClassMap mClassMap;

    /**
     * Pairs a cached bean with the flush count at which it was read.
     */
    private static class PersistentBeanContainer
    {
        PersistentBean pObject;
        int flushCount;

        PersistentBeanContainer (PersistentBean inObject, int inFlushCount)
        {
            pObject = inObject;
            flushCount = inFlushCount;
        }
    }


    private PersistentBeanContainer createContainer(PersistentBean inObject,
                                                    int inFlushCount)
    {
        return new PersistentBeanContainer(inObject, inFlushCount);
    }

//
// Instrumentation Support
//
    /**
     * Returns the ratio of cache hits to all lookups for this transaction
     */
    public final double getHitRate()
    {
        int sum  = mHits + mMiss;
        // With no lookups the rate is 0.0 instead of NaN; for example, 3 hits and 1 miss give
        // 0.75.
        return (sum == 0) ? 0.0 : ((double)mHits) / sum;
    }

    public int getHits()
    {
        return mHits;
    }

    public int getMiss()
    {
        return mMiss;
    }

    /**
     * These counters are incremented only inside the locked block of findObject; volatile lets the
     * getters read them without the lock.
     */
    private volatile int mHits = 0;
    private volatile int mMiss = 0;

}
