/*
 * Looks objects up by ObjectID through ObjectCache.findObject, so this thread's dirty copies are
 * returned too. An ObjectID serves as its own CacheKey.
 */
package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;

/**
 * Find objects by their unique object IDs.
 */
public class SingleObjectByIDCache implements SingleObjectCache {

    private ObjectCache mObjectCache;
    
    public static final String NAME = "byID";
    
    public SingleObjectByIDCache(ObjectCache objectCache) {
        mObjectCache = objectCache;
    }
    
    public String getName() {
        return NAME;
    }
    
    public PersistentBean findObject(CacheKey key) {
        // A key that is not an ObjectID throws ClassCastException.
        return mObjectCache.findObject((ObjectID) key);
    }
    
    public static CacheKey createKey(ObjectID objID) {
        return objID;
    }
}
