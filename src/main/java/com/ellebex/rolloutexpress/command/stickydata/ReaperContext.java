/*
 * Periodic task that sweeps every table in a shared Hashtable of tables and drops their expired
 * items, firing each item's expiration handler as it goes.
 */
package com.ellebex.rolloutexpress.command.stickydata;

import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.RegularTaskContext;

import java.util.Enumeration;
import java.util.Hashtable;

// QUALITY: javadoc
public class ReaperContext extends RegularTaskContext
{
   //////
   ////// INSTANCE DATA
   //////

   private Hashtable mTables;



   //////
   ////// CONSTRUCTION
   //////

   public ReaperContext(Context parent, long quantum, Hashtable tables) {
      super("Reaper", parent, quantum);
      mTables = tables;
   }


   //////
   ////// METHODS
   //////

   protected void runTask() throws Exception {
      // Locks the shared tables map so that a table added by a lookup cannot change it
      // mid-enumeration.
      synchronized (mTables) {
         Enumeration e = mTables.keys();
         while (e.hasMoreElements())
            ((Table)mTables.get(e.nextElement())).removeExpired();
      }
   }

} // end of class
// ----------------------------------------------------------------------------
