/*
 * Subsystem that keeps one item table per subsystem ID, created on first request, and serves the
 * remote calls that clear one bag or everything outside a set of bags. Its constructor starts a
 * daemon reaper thread that shares the same tables map and purges expired items on a period read
 * from configuration; prepareForShutdown stops that thread.
 */
package com.ellebex.rolloutexpress.command.stickydata;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.SubsystemID;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.ContextThread;

import java.util.Hashtable;

public class StickySubsystem extends Subsystem implements StickyInterface
{
   //////
   ////// CLASS DATA
   //////

   private static final String CFG_PREFIX = "stickyData.";
   private static final String CFG_VAR_REAPER = "reaperSecs";
   private static final String CFG_VAR_REAPER_VALUE = "300";

   //////
   ////// INSTANCE DATA
   //////

   private Hashtable mTables = new Hashtable();     // Table table [ SubsystemID subsysID, Table table ]

   private ContextThread mReaperThread;

   //////
   ////// CONSTRUCTION
   //////

   private StickySubsystem() {
   }

   public StickySubsystem(Application app) throws ConfigurationException {
      super(app);
      // The reaper period is configured in seconds and multiplied by 1000 here, so the default of
      // 300 gives a quantum of 300000.
      mReaperThread = new ContextThread(new ReaperContext(new Context(StickySubsystem.class.getName()),
         getConfigurationAsInt(CFG_VAR_REAPER) * 1000, mTables));
      // As a daemon, this thread does not keep the JVM running once all other threads have ended.
      mReaperThread.setDaemon(true);
      mReaperThread.start();
   }

   //////
   ////// UTILITY
   //////

   protected String getConfigurationPropertyPrefix() {
      return CFG_PREFIX;
   }

   protected DefaultConfiguration[] getDefaultConfiguration() {
      return mApplication == null ?
         null :
         new DefaultConfiguration[] {
            new DefaultConfiguration(
               CFG_VAR_REAPER, CFG_VAR_REAPER_VALUE, "Reaper period in seconds"),
         };
   }



   //////
   ////// METHODS
   //////

   public void prepareForShutdown() {
      mReaperThread.abort();
   }

   // StickyInterface methods

   public void removeInsideBag(SubsystemID subsysID, BagID bagID) {
      getTable(subsysID).removeInsideBag(bagID);
   }

   public void removeOutsideBags(SubsystemID subsysID, BagID[] nonExpiredBags) {
      getTable(subsysID).removeOutsideBags(nonExpiredBags);
   }

   /**
    * Get the table for the given subsystem.
    * @param subsysID The subsytem ID.
    * @return The table.
    */
   public Table getTable(SubsystemID subsysID) {
      // Lookup and insertion happen under one lock, so two callers asking for the same new
      // subsystem get the same table, and the reaper never enumerates while a table is being
      // added.
      synchronized (mTables) {
         Table table = (Table)mTables.get(subsysID);
         if (table == null) {
            table = new Table();
            mTables.put(subsysID, table);
         }
         return table;
      }
   }

} // end of class
// ----------------------------------------------------------------------------
