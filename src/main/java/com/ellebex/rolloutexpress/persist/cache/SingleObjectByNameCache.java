package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.map.attribute.AttributeMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;

/**
 * Cache that finds objects by their name.
 *
 */
public class SingleObjectByNameCache extends CustomSingleObjectCache {
	
    //////////////////////////////////////////////////////////////////////////
	// Instance variables
	//////////////////////////////////////////////////////////////////////////

	//the column containing the name
    private AttributeMap mNameMap;
	
    public static final String NAME = "byName";
    
    //////////////////////////////////////////////////////////////////////////
	// public functions
	//////////////////////////////////////////////////////////////////////////
    
    /**
	 * Create a new single object by name cache
     * @param nameColumn the column containing the object's name
     * @param objectCache the object cache that will contain the 
     *   objects found by this cache
     */
    public SingleObjectByNameCache(ObjectCache objectCache,
                                   StringColumn nameColumn) {
        this(objectCache, nameColumn.getAttributeMap());
    }

    public SingleObjectByNameCache(ObjectCache objectCache,
                                   AttributeMap nameMap) {
        super(objectCache);
        this.mNameMap = nameMap;
    }

    public String getName() {
        return NAME;
    }

    /**
     * Only ClassMapException is caught by the base class; a non-String name value throws
     * ClassCastException past it.
     */
    protected CacheKey createKey(PersistentBean inObject)
    throws ClassMapException {
        // A null name still yields a key. All objects with a null name share that key, and the
        // last one updated wins.
        String name = (String)mNameMap.getValue(inObject);
        return createKey(name);
    }

    /**
     * Callers build lookup keys here so they match the keys made from cached objects. Keys compare
     * by the name string only.
     */
    public static CacheKey createKey(String name) {
        return new CacheKey.StringKey(name);
    }

}
