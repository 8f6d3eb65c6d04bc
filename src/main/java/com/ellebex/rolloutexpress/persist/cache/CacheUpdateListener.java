/*
 * Callbacks a cache fires when an entry is stored or replaced, when one entry is removed, or when
 * everything is dropped.
 */
package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;

public interface CacheUpdateListener {

    void updateObject(ObjectID objectID, PersistentBean inObject);
    void invalidateEntireCache();
    void removeObject(ObjectID inObjectID);
}
