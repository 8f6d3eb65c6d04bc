/*
 * ObjectMap that holds values through soft references, letting the garbage collector reclaim
 * cached objects under memory pressure. objectTable maps each ID to its reference, and
 * referenceTable maps each reference back to its ID. When a cleared reference comes off the queue,
 * its ID entry can then be found and dropped.
 */
package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.util.logger.Logger;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @stereotype group
 */
public class ReferenceObjectMap implements ObjectMap {

    /**
     * Caps how many cleared references one pollQueue call purges, which bounds the time spent in
     * remove.
     */
    public static final int MAX_POLL_QTY = 50;
    
	//TODO: Consider using ConcurrentHashMap to boost parallelism
	private HashMap objectTable;
	private HashMap referenceTable;
	private ReferenceQueue referenceQueue;
	
	public ReferenceObjectMap() {
	    objectTable = new HashMap();
	    referenceTable = new HashMap();
	    referenceQueue = new ReferenceQueue();
	}

    public Object find(ObjectID inObjectID) {
        Object obj = objectTable.get(inObjectID);
        // A reference cleared by the collector reads as absent, the same as a missing ID.
        return obj != null ? ((Reference)obj).get() : null;
    }
    
    public void clear() {
        objectTable.clear();
        referenceTable.clear();
    }
    
    public void remove(ObjectID inObjectID) {
        // If the ID was absent, objectTable.remove yields null and the referenceTable removal does
        // nothing.
        referenceTable.remove(objectTable.remove(inObjectID));
        pollQueue();
    }
    
    public void update(Object inObject, ObjectID inObjectID) {
        // If we add a new object to the cache, and its reference has changed,
        // then the old reference needs to be removed from referenceTable.
        Reference ref = createJavaReference(inObject, referenceQueue);
        Reference oldRef = (Reference)objectTable.put(inObjectID, ref);
        // Unlinking the replaced reference means its later enqueue finds no ID and cannot evict
        // the new entry.
        if(oldRef != null) referenceTable.remove(oldRef);
        referenceTable.put(ref, inObjectID);
    }
    
    public int size() {
        return objectTable.size();
    }
    
    private void pollQueue() {
     	if (Logger.isDebugEnabled(this))
            Logger.debug("Polling ref:", this);
        Reference ref;
        int i=0;
        while ((i < MAX_POLL_QTY) && ((ref = referenceQueue.poll()) != null))
        {
           if (Logger.isDebugEnabled(this))
               Logger.debug("polled ref:" + ref, this);
           Object objectID = referenceTable.get(ref);
    	  	// Remove the ID only if it still maps to this reference, since an update may have
    	  	// installed a newer one.
    	  	if (objectTable.get(objectID) == ref)
    	  	{
    	  	    objectTable.remove(objectID);
    	  	}
    	  	referenceTable.remove(ref);
    	  	i++;
    	} 
    }

    public Iterator values() {
        return new MapIterator(objectTable.values().iterator());
    }
    
    private static class MapIterator implements Iterator {
        
        private Iterator iterator;
        
        MapIterator(Iterator baseIterator) {
            iterator = baseIterator;
        }
        
        public boolean hasNext() {
            return iterator.hasNext();
        }
        
        public Object next() {
            // May return null for an entry whose object has been collected.
            return ((Reference)iterator.next()).get();
        }
        
        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Create a java reference from the given object.
     * Can be overriden to provide custom references.
     */
    protected Reference createJavaReference(Object inObject, ReferenceQueue inQueue) {
        // Registering with inQueue is what lets pollQueue purge the entry, so an override must
        // keep doing it.
        return new SoftReference(inObject, inQueue);

    }
}
