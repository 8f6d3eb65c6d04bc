/*
 * Passes each cache event on to every registered listener, in the order they were added, so one
 * cache can notify several dependent indexes through a single listener.
 */
package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @stereotype group
 * @todo check out use of listeners when objectCache goes out of scope.
 */
public class CacheUpdateListenerGroup implements CacheUpdateListener {

    /**
     * Holds CacheUpdateListener instances. Duplicates are kept, so a listener added twice is
     * called twice.
     */
    private ArrayList mListeners;
    
    public CacheUpdateListenerGroup() {
        mListeners = new ArrayList();
    }
    
    /**
     * Listeners are never removed, so each one stays notified for as long as this group lives.
     */
    public void addListener(CacheUpdateListener listener) {
        mListeners.add(listener);
    }
    
    /**
     * A listener that throws ends the loop, and listeners after it are not told of the update.
     */
    public void updateObject(ObjectID objectID, PersistentBean inObject) {
        CacheUpdateListener listener;
        for(Iterator iterator = mListeners.iterator(); iterator.hasNext();) {
            listener = (CacheUpdateListener)iterator.next();
            listener.updateObject(objectID, inObject);
        }
    }

    public void invalidateEntireCache() {
        CacheUpdateListener listener;
        for(Iterator iterator = mListeners.iterator(); iterator.hasNext();) {
            listener = (CacheUpdateListener)iterator.next();
            listener.invalidateEntireCache();
        }
    }
    
    public void removeObject(ObjectID inObjectID) {
        CacheUpdateListener listener;
        for(Iterator iterator = mListeners.iterator(); iterator.hasNext();) {
            listener = (CacheUpdateListener)iterator.next();
            listener.removeObject(inObjectID);
        }
    }
}
