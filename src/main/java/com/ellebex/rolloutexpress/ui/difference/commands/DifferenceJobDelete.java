/*
 * Command that halts a difference job by ID and stores the service's boolean answer. Before
 * halting, execute checks the ID through the notification service. It queries for a
 * difference-start event carrying that ID, and an empty query result is reported as an invalid job
 * ID. The help class declares a required 'ID' argument and a 'result' value.
 */
package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.event.EmptyQueryException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.ROXDifferenceStartEvent;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class DifferenceJobDelete extends SessionBase
{
   private DifferenceJobID mID;

   public void setID(DifferenceJobID ID)
   {
      mID = ID;
   }

   public DifferenceJobID getID()
   {
      return mID;
   }


   /**
    * False until execute completes, then whatever the difference service's halt returned.
    */
   private boolean mResult;

   protected void setResult(boolean result)
   {
      mResult = result;
   }

   public boolean getResult()
   {
      return mResult;
   }


   private static CommandHelp sHelp = new DifferenceJobDeleteHelp();
   public CommandHelp getHelp()
   {
      return sHelp;
   }


   /**
    * Only EmptyQueryException is caught here; any other exception from the query reaches the
    * caller.
    */
   private void validateJobID(DifferenceJobID jobID)
      throws EllebexException
   {
      NotificationRPCInterface notification =
         Context.getNotificationRPCInterface();

      // check to see if this is a valid ID, by querying the event subscription for
      // a difference job started event with the matching ID

      Vector prototypes = new Vector();

      // The prototype has only the job ID filled in and serves as the query template for start
      // events.
      ROXDifferenceStartEvent startedEventProto = new ROXDifferenceStartEvent();
      startedEventProto.setDifferenceJobID(jobID);
      prototypes.addElement(startedEventProto);

      Vector matches = new Vector();
      try
      {
         matches = notification.query(prototypes);
      }
      catch (EmptyQueryException eqe)
      {
         // No start event for this ID means the job is treated as unknown.
         PackageInfo.throwInvalidJobID(jobID.toString());
      }
   }


   /**
    * Any exception thrown by validateJobID stops execute before halt is called and leaves the
    * result unchanged.
    */
   public void execute()
      throws Exception
   {
      // check to see if this is a valid ID, by querying the event subscription for
      // a difference job started event with the matching ID
      validateJobID(getID());

      // call the difference service
      setResult(Context.getDifferenceInterface().halt(getID()));
   }


   protected static class DifferenceJobDeleteHelp
      extends SessionBaseHelp
   {
      private static final String COMMAND_PREFIX =
         "KEY:ui.cmp.dj.del";

      private static final String MSG_ID_DESC =
         COMMAND_PREFIX + ".ID_DESC";
      private static final String MSG_RESULT_DESC =
         COMMAND_PREFIX + ".RESULT_DESC";

      private static final String MSG_COMMAND_DESC =
         COMMAND_PREFIX + ".COMMAND_DESC";


      /**
       * Adds the required 'ID' argument after the parent help's arguments, without a value label.
       */
      protected Vector getArgumentMap()
      {
         final Vector map = super.getArgumentMap();

         map.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));

         return map;
      }

      protected CommandHelpBase.ResultInfo getResultMap()
      {
         return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
      }


      DifferenceJobDeleteHelp()
      {
         super(DifferenceJobDelete.class,
               MSG_COMMAND_DESC);
      }
   }
}
