/*
 * Holds the package name and the message key for unknown-item errors, and builds the
 * IllegalArgumentException that a table lookup throws when an item ID has no entry.
 */
package com.ellebex.rolloutexpress.command.stickydata;

import com.ellebex.util.message.MessageManager;

public final class PackageInfo
{
   //////
   ////// CONSTANTS
   //////

   public static final String NAME = PackageInfo.class.getPackage().getName();

   public static final String MSG_PREFIX = "command.stickydata";
   public static final String EX_UNKNOWN_ITEM = MSG_PREFIX + ".EX_UNKNOWN_ITEM";


   //////
   ////// CONSTRUCTION
   //////

   private PackageInfo() {
   }


   //////
   ////// CLASS METHODS
   //////

   public static IllegalArgumentException createUnknownItem(ItemID ID) {
      // The ID's string form fills the message's single argument.
      return new IllegalArgumentException(
         MessageManager.messageAsString(EX_UNKNOWN_ITEM, new Object[] {ID.toString()}));
   }

}
// ----------------------------------------------------------------------------
