/*
 * Command that submits difference settings to the difference service obtained from Context and
 * keeps the returned job ID as its result. Its help class declares a required 'settings' argument
 * and a 'result' value, using message keys under one prefix.
 */
package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class DifferenceJobAdd extends SessionBase
{
   private DifferenceSettings mSettings;

   public void setSettings(DifferenceSettings settings)
   {
      mSettings = settings;
   }

   public DifferenceSettings getSettings()
   {
      return mSettings;
   }


   /**
    * Stays null until execute returns normally.
    */
   private DifferenceJobID mResult;

   protected void setResult(DifferenceJobID result)
   {
      mResult = result;
   }

   public DifferenceJobID getResult()
   {
      return mResult;
   }


   /**
    * One static help instance is shared by every command object.
    */
   private static CommandHelp sHelp = new DifferenceJobAddHelp();
   public CommandHelp getHelp()
   {
      return sHelp;
   }


   /**
    * getSettings is passed as set, so the settings should be assigned before this runs.
    */
   public void execute()
      throws Exception
   {
      // call the difference service
      setResult(
         Context.getDifferenceInterface().diff(getSettings()));
   }


   protected static class DifferenceJobAddHelp
      extends SessionBaseHelp
   {
      private static final String COMMAND_PREFIX =
         "KEY:ui.cmp.dj.add";

      private static final String MSG_SETTINGS_DESC =
         COMMAND_PREFIX + ".SETTINGS_DESC";
      private static final String MSG_RESULT_DESC =
         COMMAND_PREFIX + ".RESULT_DESC";

      private static final String MSG_COMMAND_DESC =
         COMMAND_PREFIX + ".COMMAND_DESC";


      /**
       * Adds the required 'settings' argument, shown with the value label 'ID', after the
       * arguments the parent help already lists.
       */
      protected Vector getArgumentMap()
      {
         final Vector map = super.getArgumentMap();

         map.addElement(new CommandHelpBase.RequiredArgInfo("settings", MSG_SETTINGS_DESC, "ID"));

         return map;
      }

      protected CommandHelpBase.ResultInfo getResultMap()
      {
         return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
      }


      /**
       * Binds the help to the command class and its description key.
       */
      DifferenceJobAddHelp()
      {
         super(DifferenceJobAdd.class,
               MSG_COMMAND_DESC);
      }
   }
}
