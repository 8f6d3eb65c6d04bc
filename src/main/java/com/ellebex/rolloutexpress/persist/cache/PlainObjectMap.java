/*
 * ObjectMap backed by one HashMap holding strong references, so entries stay until they are
 * removed or cleared.
 */
package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.ObjectID;

import java.util.HashMap;
import java.util.Iterator;

/**
 * @stereotype group
 */
public class PlainObjectMap implements ObjectMap {

    //TODO: Consider using ConcurrentHashMap to boost parallelism
	private HashMap objectTable;
	
	/**
	 * The HashMap has no locking of its own, so callers sharing an instance across threads must
	 * synchronize around it.
	 */
	public PlainObjectMap() {
	    objectTable = new HashMap();
	}

    public Object find(ObjectID inObjectID) {
        return objectTable.get(inObjectID);
    }
    
    public void clear() {
        objectTable.clear();
    }
    
    public void remove(ObjectID inObjectID) {
        objectTable.remove(inObjectID);
    }
    
    /**
     * Uses the ID as the key, so the argument order is the reverse of HashMap.put.
     */
    public void update(Object inObject, ObjectID inObjectID) {
        objectTable.put(inObjectID, inObject);
    }
    
    public int size() {
        return objectTable.size();
    }
    
    public Iterator values() {
        return objectTable.values().iterator();
    }
}
