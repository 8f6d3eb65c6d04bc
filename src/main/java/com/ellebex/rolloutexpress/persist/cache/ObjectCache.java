/*
 * Entry point to one class's cache, splitting reads and writes between a per-thread transaction
 * cache and the shared GlobalObjectCache. An ID the current transaction has marked dirty is read
 * from and written to the thread's own cache. Every other ID goes to the global cache, with stores
 * there cloned. Each call to transactionCache records this ObjectCache in a per-thread set.
 * transactionComplete walks that set, reconciling each cache with the global one on success and
 * resetting it either way.
 */
package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.util.logger.Logger;

import java.util.HashSet;
import java.util.Iterator;

/**
 * @stereotype thread-safe  (but users must obey txn rules for DB integrity)
 */
public final class ObjectCache
{
   private GlobalObjectCache globalCache;

   /**
    * One TransactionObjectCache per thread per ObjectCache, created lazily on the first get so
    * callers never see null.
    */
   private ThreadLocal transactionCaches = new ThreadLocal() {
        public Object get() {
            Object result = super.get();
            if(result == null) {
                result = new TransactionObjectCache(mClassMap);
                set(result);
            }
            return result;
        }
   };
   
   /**
    * Static, so it is shared by all ObjectCache instances: the set of caches the current thread
    * has touched since its last transactionComplete.
    */
   private static ThreadLocal usedCaches = new ThreadLocal() {
       public Object get() {
           Object result = super.get();
           if(result == null) {
               result = new HashSet();
               set(result);
           }
           return result;
       }
   };
       
   private ClassMap mClassMap;

   public ObjectCache(ClassMap inClassMap)
   {
      mClassMap = inClassMap;
      globalCache = new GlobalObjectCache(inClassMap);
   }
   
   public PersistentBean findObject (ObjectID inObjectID)
   {
      TransactionObjectCache cache = transactionCache();
      if (cache.isDirty(inObjectID)) {
         if(Logger.isDebugEnabled(this)) Logger.debug("dirty objID:" + inObjectID, this);
         return cache.findObject(inObjectID);
      }
      
      if(Logger.isDebugEnabled(this)) Logger.debug("clean objID:" + inObjectID, this);
      return globalCache.findObject(inObjectID);
   }
   
   PersistentBean findCleanObject (ObjectID inObjectID) {
      TransactionObjectCache cache = transactionCache();
      if (cache.isDirty(inObjectID)) {
          if(Logger.isDebugEnabled(this)) Logger.debug("dirty objID:" + inObjectID, this);
         return null;
      }
      if(Logger.isDebugEnabled(this)) Logger.debug("clean objID:" + inObjectID, this);
      return globalCache.findObject(inObjectID);
   }
   
   /**
    * inFlushCount should be read with getFlushCount before loading the object. The global store
    * ignores the object if a flush has happened since.
    */
   public void updateObject (PersistentBean inObject, int inFlushCount) throws ClassMapException
   {  
      TransactionObjectCache cache = transactionCache();
      if (cache.isDirty(mClassMap.getBeanManager().getObjectID(inObject))) {
         cache.updateObject (inObject, inFlushCount);
      }
      else {
         globalCache.updateObject (inObject, inFlushCount, true);
      }
   }

   public void updateObject (PersistentBean[] inObjects, int inFlushCount)  throws ClassMapException
   {
      TransactionObjectCache cache = transactionCache();

      for (int i = 0; i < inObjects.length; i++) {
         if (cache.isDirty(mClassMap.getBeanManager().getObjectID(inObjects[i]))) { 
            cache.updateObject (inObjects[i], inFlushCount);
         }
         else {
            globalCache.updateObject (inObjects[i], inFlushCount, true);
         }
      }
   }
   
   /**
    * Only the calling thread's transaction cache is told here; the global cache is left unchanged.
    */
   public void invalidateEntireCache()
   {
      TransactionObjectCache cache = transactionCache();
      cache.invalidateEntireCache();
   }
   
   /**
    * Please do not call this as it will cause havoc to the transaction management.
    * Reconciles all caches used in the current transaction and marks them
    * for reinitialization.
    */
   protected void reconcileCaches(boolean transactionSucceeded) throws ClassMapException {
      TransactionObjectCache cache = transactionCache();
      if (transactionSucceeded)  {
         cache.reconcileWithGlobalCache(globalCache);
      }
      // init runs after a failure too, and only a successful transaction is merged into the global
      // cache.
      cache.init();
   }

   /**
    * Do not call this method unless you are a PersistenceBroker.
    * Should be called just before the commit or rollback of a transaction.
    *
    * Reconciles all caches used in the current transaction and marks them
    * for reinitialization.
    */
   public static void transactionComplete(boolean success) throws ClassMapException {
       HashSet caches = (HashSet)usedCaches.get();
       if(Logger.isDebugEnabled(ObjectCache.class)) {
           Logger.debug("transactionComplete:"+success+":caches:"+caches, ObjectCache.class);
       }
       Iterator iter = caches.iterator();
       while(iter.hasNext()) {
           ((ObjectCache)iter.next()).reconcileCaches(success);
       }
       // Cleared so the next transaction on this thread starts with no registered caches.
       caches.clear();
   }
   
   public int getFlushCount()
   {
      return globalCache.getFlushCount();
   }

   public void removeObject (ObjectID inObjectID) {
      transactionCache().removeObject (inObjectID); 
   }
   
   /**
    * HashSet ignores repeated adds, so each cache is reconciled once per transaction however often
    * it is used.
    */
   public TransactionObjectCache transactionCache() {
       ((HashSet)usedCaches.get()).add(this);
       
       return (TransactionObjectCache)transactionCaches.get();
   }

   public GlobalObjectCache globalCache() {
       return globalCache;
   }

   public String toString() {
        return new StringBuffer().append("ObjectCache:").append(mClassMap).toString();           
   }
}
