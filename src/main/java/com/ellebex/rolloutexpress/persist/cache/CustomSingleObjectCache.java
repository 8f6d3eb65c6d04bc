/*
 * Indexes objects of the global cache under a second key that a subclass computes, resolving a key
 * to an ObjectID and then loading the object from the ObjectCache. The two HashMaps are inverses
 * of each other. A listener registered on the global cache keeps them current, so every store,
 * removal or flush there is mirrored here. Lookups lock the global cache, which is the same lock
 * held when its synchronized methods fire these callbacks.
 */
package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.util.logger.Logger;

import java.util.HashMap;

/**
 * Uses an alternate key to access cached objects, but registers the object
 * with the global ObjectID based cache.
 *
 */
public abstract class CustomSingleObjectCache implements SingleObjectCache {

    private ObjectCache mObjectCache;
    /**
     * Maps key to ObjectID, and mIDToKeyMap maps back, so an ID's old key can be found and
     * dropped.
     */
    private HashMap mKeyToIDMap;
    private HashMap mIDToKeyMap;
    
    public CustomSingleObjectCache(ObjectCache objectCache) {
        mKeyToIDMap = new HashMap();
        mIDToKeyMap = new HashMap();
        mObjectCache = objectCache;
        objectCache.globalCache().addListener(new CacheUpdateListener() {
            public void updateObject(ObjectID objectID, PersistentBean inObject) {
                CustomSingleObjectCache.this.updateObject(objectID, inObject);
            }

            public void invalidateEntireCache() {
                CustomSingleObjectCache.this.invalidateEntireCache();
            }

            public void removeObject(ObjectID inObjectID) {
                CustomSingleObjectCache.this.removeObject(inObjectID);
            }
        });
    }

    public PersistentBean findObject(CacheKey key) {
        synchronized(mObjectCache.globalCache()) {
            ObjectID id = (ObjectID) mKeyToIDMap.get(key);
            if(id == null) {
                return null;
            }
            // findCleanObject returns null when this thread's transaction has the ID dirty, so an
            // alternate key never serves an uncommitted copy.
            return mObjectCache.findCleanObject(id);
        }
    }
    
    private void updateObject(ObjectID objectID, PersistentBean inObject) {
        // Drop the previous key first: if the key field changed, for example a rename from a to b,
        // the stale a entry would otherwise still point at this ID.
        removeObject(objectID);
        CacheKey key;
        try {
            key = createKey(inObject);
            // A null key leaves the object reachable only by ID.
            if(key != null) {
                mKeyToIDMap.put(key, objectID);
                mIDToKeyMap.put(objectID, key);
            }
        } catch(ClassMapException e) {
            if(Logger.isDebugEnabled(this)) 
                Logger.debug("error creating key, object " + objectID 
                             + " not cached", e, this);
        }
    }
    
    protected abstract CacheKey createKey(PersistentBean inObject) 
        throws ClassMapException;

    private void invalidateEntireCache() {
        mKeyToIDMap.clear();
        mIDToKeyMap.clear();
    }
    
    private void removeObject(ObjectID inObjectID) {
        Object oldKey = mIDToKeyMap.remove(inObjectID);
        if(oldKey != null) {
            mKeyToIDMap.remove(oldKey);
        }
    }
    
    public String toString() {
        return new StringBuffer().append(mObjectCache.toString())
            .append(":").append(getName()).toString();
    }
}
