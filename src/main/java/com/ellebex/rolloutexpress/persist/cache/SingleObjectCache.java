package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.PersistentBean;

/**
 * Interface for caches that hold exactly one copy of every matching entry.
 *
 */
public interface SingleObjectCache {

    /**
     * Fixed identifier of the lookup kind.
     */
    public String getName();
    
    /**
     * Returns null when nothing matches the key.
     */
    public PersistentBean findObject(CacheKey key);
    
}
