package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.map.attribute.AttributeMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;

/**
 * This is a subclass of the <code>CustomSingleObjectCache</code> that provides
 * a cache by name and version strategy.  The basic difference here is that the
 * name and version are pulled from a bean, in order to construct the key.
 *
 */
public class SingleVersionedObjectByNameCache extends CustomSingleObjectCache {

    private AttributeMap mNameMap;
    private AttributeMap mVersionMap;

    /**
     * Name returned by getName for this cache strategy.
     */
    public final static String NAME = "byNameAndVersion";

    /**
     * Creates the cache from the attribute maps of the given name and
     * version columns.
     */
    public SingleVersionedObjectByNameCache(ObjectCache objectCache,
                                  StringColumn nameColumn,
                                  IntColumn versionColumn) {
        this (objectCache, nameColumn.getAttributeMap(),
                           versionColumn.getAttributeMap());
    }

    public SingleVersionedObjectByNameCache(ObjectCache objectCache,
                                            AttributeMap nameMap,
                                            AttributeMap versionMap) {
        super (objectCache);

        mNameMap = nameMap;
        mVersionMap = versionMap;
    }

    public String getName() {
        return NAME;
    }

    /**
     * Reads the name and version through the attribute maps. The name value must be a String and
     * the version an Integer, and a null version fails on unboxing.
     */
    protected CacheKey createKey (PersistentBean inObject)
                                    throws ClassMapException {
        String name = (String) mNameMap.getValue (inObject);
        int rawVersion = ((Integer) mVersionMap.getValue (inObject)).intValue();
        // The version is run through VersionNumber so that keys built from beans match keys built
        // from version strings in the same form.
        VersionNumber version = new VersionNumber(rawVersion);
        return createKey(name, version.getAsString());
    }

    /**
     * Builds the key as version, then ":", then name; for example, name "web" and version "2" give
     * "2:web".
     */
    public static CacheKey createKey (String name, String version) {
        // concatenate together name and version
        StringBuffer buf = new StringBuffer();
        // A null name or version is appended as the text "null".
        buf.append(version);
        buf.append(":");
        buf.append(name);
        return new CacheKey.StringKey(buf.toString());
    }
}
