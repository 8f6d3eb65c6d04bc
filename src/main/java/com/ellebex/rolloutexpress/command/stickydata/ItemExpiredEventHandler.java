package com.ellebex.rolloutexpress.command.stickydata;

/**
 * Table.removeExpired calls this after the entry has left the table, while it still holds the
 * table's lock.
 */
public interface ItemExpiredEventHandler {
   /**
    * Handler for item expired events.
    * @param item The item.
    * @param ID The item ID.
    * @param bag The bag.
    */
   public void itemExpired(Object item, ItemID ID, BagID bag);
}
// ----------------------------------------------------------------------------
