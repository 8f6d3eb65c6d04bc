/*
 * Store of cached objects keyed by ObjectID. update replaces any entry under the same ID, and
 * values iterates over the stored objects.
 */
package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.ObjectID;

import java.util.Iterator;

/**
 * @stereotype group
 */
public interface ObjectMap {

    public Object find(ObjectID inObjectID);
    
    public void clear();
    
    public void remove(ObjectID inObjectID);
    
    public void update(Object inObject, ObjectID inObjectID);

    public Iterator values();
    
    public int size();
}
