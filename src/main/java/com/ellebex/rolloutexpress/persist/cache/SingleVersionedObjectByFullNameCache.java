package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.map.attribute.AttributeMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;

/**
 * Cache that finds versioned objects by their full name & path, 
 * and will only hold on to one copy of every object, no matter how many
 * exist in the database.
 */
public class SingleVersionedObjectByFullNameCache extends CustomSingleObjectCache {

    //////////////////////////////////////////////////////////////////////////
	// Instance variables
	//////////////////////////////////////////////////////////////////////////

	//the column containing either the parent object ref for dagable objects,
	// or the parent ID for non-dagable objects
    private AttributeMap mPathMap;

    //the column containing the name
    private AttributeMap mNameMap;

	//the column containing the version info
    private AttributeMap mVersionMap;
	
    public static final String NAME = "byFullNameAndVersion";
    
    //////////////////////////////////////////////////////////////////////////
	// public functions
	//////////////////////////////////////////////////////////////////////////
    
    /**
	 * Create a new single object by version and full name cache
     * @param objectCache the object cache that will contain the single version
     *   objects found by this cache
     * @param pathIDColumn the column containing the object's "path ID".
     *   If the object is a Dagable, the "path ID" will be the ID of the
     *   parent, and if this is a non-dagable the "path ID" will be the ID
     *   of the container.
     * @param nameColumn the column containing the object's name
     * @param versionColumn the column containing the object's version
     */
    public SingleVersionedObjectByFullNameCache(ObjectCache objectCache, 
                                                IDColumn pathIDColumn, 
                                                StringColumn nameColumn, 
                                                IntColumn versionColumn) {
        this(objectCache, pathIDColumn.getAttributeMap(), 
                nameColumn.getAttributeMap(), versionColumn.getAttributeMap());
    }

    public SingleVersionedObjectByFullNameCache(ObjectCache objectCache, 
                                                AttributeMap pathMap, 
                                                AttributeMap nameMap, 
                                                AttributeMap versionMap) {
        super(objectCache);
        mPathMap = pathMap;
        mNameMap = nameMap;
        mVersionMap = versionMap;
    }

    public String getName() {
        return NAME;
    }

    protected CacheKey createKey(PersistentBean inObject) 
        throws ClassMapException {
        ObjectID pathID = (ObjectID)mPathMap.getValue(inObject);
        String name = (String)mNameMap.getValue(inObject);
        // The version value must be a non-null Integer. Otherwise this throws an exception that
        // the base class's ClassMapException handling does not catch.
        int rawVersion = ((Integer)mVersionMap.getValue(inObject)).intValue();
        // Keys hold the version as text. Callers of the public createKey must pass the version in
        // this getAsString form or lookups won't match.
        String version = new VersionNumber(rawVersion).getAsString();
        return createKey(pathID, name, version);
    }

    //TODO: grab correct global unique identifier, if not a dagable
    public static CacheKey createKey(ObjectID inPathID, String name, String version) {
        // A missing path is written as the literal text <null>, so all objects without a path
        // share that prefix.
        String pathStr = inPathID == null ? "<null>" : inPathID.toString();
        return createKey(pathStr, name, version);
    }
    
    /**
     * Kept private so outside callers go through the ObjectID form, and path text is produced
     * exactly as it is for cached objects.
     */
    private static CacheKey createKey(String path, String name, String version) {
        StringBuffer buf = new StringBuffer();
        // The key text is version, colon, path, then the name with no separator between path and
        // name. Example: version "v", path "p" and name "n" give "v:pn".
        buf.append(version).append(":").append(path).append(name);
        return new CacheKey.StringKey(buf.toString());
    }
}
