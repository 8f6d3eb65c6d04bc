/*
 * Command that asks the notification service for running or completed difference jobs, passing the
 * count limit, and stores them as a RunningDiffBean array. Its help class declares an optional
 * 'count' argument and a 'result' value.
 */
package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.event.query.bean.RunningDiffBean;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.util.collections.CollectionUtil;

import java.util.Vector;

public class DifferenceJobList extends SessionBase
{
   /**
    * Passed unchanged to the query, and stays 5 when the optional count argument is not set.
    */
   private int mCount = 5;

   public void setCount(int count)
   {
      mCount = count;
   }

   public int getCount()
   {
      return mCount;
   }


   /**
    * Null until execute completes.
    */
   private RunningDiffBean[] mResult;

   protected void setResult(RunningDiffBean[] result)
   {
      mResult = result;
   }

   public RunningDiffBean[] getResult()
   {
      return mResult;
   }


   /**
    * Shared static help instance, built when the class loads.
    */
   private static CommandHelp sHelp = new DifferenceJobListHelp();
   public CommandHelp getHelp()
   {
      return sHelp;
   }


   /**
    * CollectionUtil.mapClass turns the query's return value into a RunningDiffBean[] object. The
    * cast requires it to be that array type, or a ClassCastException follows.
    */
   public void execute()
      throws Exception
   {
      // call the notification service
      setResult(
         (RunningDiffBean[])
         CollectionUtil.mapClass(
            Context.getNotificationRPCInterface().queryRunningOrCompletedDiffs(getCount()),
            RunningDiffBean[].class));
   }


   protected static class DifferenceJobListHelp
      extends SessionBaseHelp
   {
      private static final String COMMAND_PREFIX =
         "KEY:ui.cmp.dj.la";

      private static final String MSG_COUNT_DESC =
         COMMAND_PREFIX + ".COUNT_DESC";
      private static final String MSG_RESULT_DESC =
         COMMAND_PREFIX + ".RESULT_DESC";

      private static final String MSG_COMMAND_DESC =
         COMMAND_PREFIX + ".COMMAND_DESC";


      /**
       * Adds 'count' as an optional argument shown with the value label 'max', after the parent
       * help's arguments.
       */
      protected Vector getArgumentMap()
      {
         final Vector map = super.getArgumentMap();

         map.addElement(new CommandHelpBase.OptionalArgInfo("count", MSG_COUNT_DESC, "max"));

         return map;
      }

      protected CommandHelpBase.ResultInfo getResultMap()
      {
         return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
      }


      /**
       * Binds the help to the command class and its description key.
       */
      DifferenceJobListHelp()
      {
         super(DifferenceJobList.class,
               MSG_COMMAND_DESC);
      }
   }
}
