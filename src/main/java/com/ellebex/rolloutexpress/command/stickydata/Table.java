package com.ellebex.rolloutexpress.command.stickydata;

import com.ellebex.util.Util;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

// QUESTION: do we need to have several tables?

/**
 * A table for storing items.  Supports all of
 * those handy sticky methods.
 */
public class Table
{
   //////
   ////// INSTANCE DATA
   //////

   private Hashtable mTable = new Hashtable();   // Entry table [ ItemID itemID, Entry entry ]


   //////
   ////// METHODS
   //////

   /**
    * Store the item in the table, auto-generate the itemID, and return
    * it to the caller.
    *
    * @param item The item object to store
    * @param bag The bag containing the item
    * @param expiration The date this item expires
    * @return item identifier
    */
   public ItemID addItem(Object item, BagID bag, Date expiration) {
      return addItem(item, bag, expiration, null);
   }


   /**
    * Store the item in the table, auto-generate the itemID, and return
    * it to the caller.
    * @param item The item.
    * @param bag The bag.
    * @param expiration The expiration time.
    * @param expirationHandler The handler which gets called when
    * an item expires.
    * @return The item identifier.
    */
   public ItemID addItem(Object item, BagID bag, Date expiration, ItemExpiredEventHandler expirationHandler) {
      // The ID is always fresh, so put never replaces an existing entry.
      ItemID newID;
      newID = ItemID.generateItemID();
      // The entry is never null, so even a null item is stored and counted by hasItem.
      mTable.put(newID, new Entry(item, bag, expiration, expirationHandler));
      return newID;
   }

   /**
    * Tests whether the store contains an item with the given id.
    *
    * @param id the item identifier
    * @return true if an item exists in the store with the given id,
    * false otherwise.
    */
   public boolean hasItem(ItemID id) {
      // Tests for the entry, not the item: a stored null item still returns true.
      return mTable.get(id) != null;
   }


   /**
    * Retrieve the item from the store.
    *
    * @param id item identifier
    * @return item from store
    * @throws IllegalArgumentException If the item does not exist.
    */
   public Object getItem(ItemID id) {
      Entry e;
      e = (Entry)mTable.get(id);
      if (e != null)
         return e.getItem();
      // A stored null item returns null above; only a missing ID throws.
      throw PackageInfo.createUnknownItem(id);
   }

   /**
    * Remove the item from the store.
    *
    * @param id item identifier
    */
   public void removeItem(ItemID id) {
      // Removing an unknown ID does nothing.
      mTable.remove(id);
   }


   /**
    * Remove all of the items in the given output bag.
    *
    * @param outputBag The output bag
    */
   public void removeInsideBag(BagID outputBag) {
      removeInsideBags(new BagID[] {outputBag});
   }

   /**
    * Remove all of the items in the given output bag.
    *
    * @param outputBags The output bag
    */
   public void removeInsideBags(BagID[] outputBags) {
      // A set, so each membership check is a lookup rather than a scan of the array.
      HashSet bagSet = (HashSet)CollectionUtil.mapClass(outputBags, HashSet.class);
      // Held for the whole sweep so other threads cannot add or remove items part way through.
      synchronized(mTable) {
         Enumeration e;
         e = mTable.keys();
         while (e.hasMoreElements()) {
            ItemID itemID = (ItemID)e.nextElement();
            if (bagSet.contains(((Entry)mTable.get(itemID)).getBagID()))
               mTable.remove(itemID);
         }
      }
   }

   /**
    * Remove everything from the table except the contents of the
    * given bag.
    *
    * @param nonExpiredBag The bag which should be kept
    */
   public void removeOutsideBag(BagID nonExpiredBag) {
      removeOutsideBags(new BagID[] {nonExpiredBag});
   }

   /**
    * Remove everything from the table except the contents of the
    * given bag.
    *
    * @param nonExpiredBags The bag which should be kept
    */
   public void removeOutsideBags(BagID[] nonExpiredBags) {
      // A null array fails on length here when debug logging is on.
      if (Logger.isDebugEnabled(this)) {
         Logger.debug("current bags: " + mTable.size(), this);
         Logger.debug("Removing outside nBags: " + nonExpiredBags.length + ", they are: " + Util.getStringFromArray(nonExpiredBags, ","), this);
      }
      // An empty array keeps nothing, so every item is removed.
      HashSet bagSet = (HashSet)CollectionUtil.mapClass(nonExpiredBags, HashSet.class);
      synchronized(mTable) {
         Enumeration e;
         e = mTable.keys();
         while (e.hasMoreElements()) {
            ItemID itemID = (ItemID)e.nextElement();
            if (!bagSet.contains(((Entry)mTable.get(itemID)).getBagID())) {
               mTable.remove(itemID);
               if (Logger.isDebugEnabled(this)) Logger.debug("removing: " + itemID, this);
            }
         }
         // Dumps the whole table, including each entry's item, while the lock is still held.
         if (Logger.isDebugEnabled(this)) Logger.debug("after removal bagsLeft: " + mTable.size() + " and they are: " + toString(), this);
      }
   }


   /**
    * Remove all of the entries which have expired
    * relative to the time.
    *
    * @param time The date which is used to remove all entries which
    * expire before this time.
    */
   public void removeExpired(Date time) {
      // The reaper reaches this while holding the subsystem's map of tables as well.
      synchronized(mTable) {
         Enumeration e;
         e = mTable.keys();
         while (e.hasMoreElements()) {
            ItemID id = (ItemID)e.nextElement();
            Entry entry = (Entry)mTable.get(id);
            Date expiration;
            expiration = entry.getExpiration();
            // If it expires before the time, remove it.
            if (expiration != null &&
                expiration.before(time)) {
               // Removed before the handler fires, so the handler finds the item already gone from
               // the table.
               mTable.remove(id);
               // The handler runs under this table's lock, so a slow handler holds up every other
               // sweep of the table.
               entry.expire(id);
            }
         }
      }
   }

   /**
    * Remove all of the entries which have expired.
    */
   public void removeExpired() {
      // Uses the current clock, so anything already past its expiration is removed.
      removeExpired(new Date());
   }

   /**
    * Nuke all of the data in the hashtable.
    */
   public void removeAll() {
      // No expiration handlers are called for entries cleared here.
      mTable.clear();
   }

   public String toString() {
      return mTable.toString();
   }


   //////
   ////// INNER CLASSES
   //////

   private static class Entry
   {
      /**
       * The item, bag, expiration and handler are set once in the constructor and never change.
       */
      private Object mItem;
      private BagID mBagID;
      private Date mExpiration;
      private ItemExpiredEventHandler mExpirationHandler;

      /**
       * Constructor
       * @param item - item for this entry
       * @param bag - the bag which contains the item
       * @param expiration - the date which corresponds to the time the
       * item should be removed from the table. If the expiration is null,
       * it does not require expiration.
       */
      Entry(Object item, BagID bag, Date expiration, ItemExpiredEventHandler expirationHandler) {
         mItem = item;
         mBagID = bag;
         mExpiration = expiration;
         mExpirationHandler = expirationHandler;
      }

      /**
       * Get the item
       * @return the item
       */
      Object getItem() {
         return mItem;
      }

      /**
       * Get the bag which contains this item
       * @return the bag
       */
      BagID getBagID() {
         return mBagID;
      }

      /**
       * Get the expiration date associated with this entry
       * @return the expiration date
       */
      Date getExpiration() {
         return mExpiration;
      }

      public String toString() {
         return ("[" + getItem() + ";" + getBagID() + ";" + getExpiration() + "]");
      }

      /**
       * Fire the expired event for this entry.
       * @param ID The item ID.
       */
      void expire(ItemID ID) {
         // The handler is optional; without one, expiry only removes the entry.
         if (mExpirationHandler != null)
            mExpirationHandler.itemExpired(getItem(), ID, getBagID());
      }

   } // end of class Entry

} // end of class
// ----------------------------------------------------------------------------
