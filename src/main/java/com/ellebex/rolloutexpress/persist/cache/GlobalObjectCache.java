/*
 * Shared cache of clean objects for one class map, keyed by ObjectID and held through soft
 * references. Every change runs under the instance lock and is passed on to registered listeners.
 * Removals and full invalidations bump a flush counter. Callers capture that counter before a load
 * and pass it back when storing, so the result of a load that overlapped a flush is discarded.
 */
package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.util.logger.Logger;

/**
 * Holds the working set of all caches.
 */
public final class GlobalObjectCache {
          
   /**
    * Changes on each remove or invalidate. It wraps from Integer.MAX_VALUE to 0 rather than going
    * negative.
    */
   private volatile int mFlushCount = 0;
   
   private ObjectMap objectMap;

   private CacheUpdateListenerGroup mListeners;
   
   public GlobalObjectCache(ClassMap inClassMap)
   {
      mListeners = new CacheUpdateListenerGroup();
      mClassMap = inClassMap;
      objectMap = new ReferenceObjectMap();
   }
   
   public void addListener(CacheUpdateListener listener) {
       mListeners.addListener(listener);
   }

   public int getFlushCount()
   {
      if(Logger.isDebugEnabled(this)) 
          Logger.debug("getFlushCount():" + this, this);
      return mFlushCount;
   }

   private ClassMap mClassMap;

   private volatile long mHits = 0;
   private volatile long mMiss = 0;
   
   // used for calculating cache hit rate.
   public double getHitRate() {
       long total = mHits + mMiss;
       // For example, 3 hits and 1 miss give 0.75. With no lookups yet it returns 0 instead of
       // dividing by zero.
       return total == 0 ? 0 : (double) mHits / total;
   }
   
   public long getHits() {
       return mHits;
   }
   
   public long getMiss() {
       return mMiss;
   }
   
   synchronized PersistentBean findObject (ObjectID inObjectID)
   {
      PersistentBean obj = 
         (PersistentBean) objectMap.find(inObjectID);
      
      if(obj == null) {
          mMiss++;
      }
      else {
          mHits++;
      }
      
      if(Logger.isDebugEnabled(this)) {
          Logger.debug(this.toString(), this);
      }
      return obj;
   }
   
   void updateObject(PersistentBean inObject, int inFlushCount, boolean inClone) 
       throws ClassMapException
   {
      if(Logger.isDebugEnabled(this)) {
          Logger.debug("updObj:" + inObject + ":flsh:" + inFlushCount + 
                       ":clone:" + inClone +
                       ":cacheFlsh:" + mFlushCount, this);
      }
      if(inObject == null) {
          return;
      }
          
      synchronized(this) {
         // Stale load: a caller that read flush count 5 and then saw a remove bump it to 6 has its
         // object dropped here.
         if(inFlushCount != mFlushCount) return;
         
         ObjectID objID = mClassMap.getBeanManager().getObjectID(inObject);
      	  PersistentBean obj = (PersistentBean) objectMap.find(objID);

      	  // Store only if nothing is cached or the incoming copy is newer. With a cached update
      	  // count of 3, an incoming 4 replaces it, while an incoming 3 or lower is ignored.
      	  if(obj == null || 
                  mClassMap.getBeanManager().getUpdateCount(obj) < 
          			 mClassMap.getBeanManager().getUpdateCount(inObject))
            {
               inObject = inClone ? mClassMap.cloneForCache(inObject) : inObject; 

               objectMap.update(inObject, objID);

               // Listeners are told only when an entry actually changes, and while this lock is
               // still held.
               mListeners.updateObject(objID, inObject);
            }
      }
   }

   synchronized void removeObject(ObjectID inObjectID) {
      if(Logger.isDebugEnabled(this)) {
          Logger.debug("removeObjGLB:" + inObjectID, this);
      }
      // Bump the count before removing, so a load already in flight cannot put the removed object
      // back.
      incrementFlushCount();
      objectMap.remove(inObjectID);
      mListeners.removeObject(inObjectID);
   }
   
   synchronized void invalidateEntireCache() {
      incrementFlushCount();
      objectMap.clear();
      mListeners.invalidateEntireCache();
   }

   private void incrementFlushCount()
   {
      if (mFlushCount == Integer.MAX_VALUE)
      {
         mFlushCount = 0;
      }
      else
      {
         mFlushCount += 1;
      }
   }
   
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("GlobalCache:").append(mClassMap.getClassName());
      buf.append(":Hits:").append(mHits).append(":Miss:").append(mMiss);
      buf.append(":FlushCnt:").append(mFlushCount);
      return buf.toString();
   }
   
}
