package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepCompleteEvent;
import com.ellebex.rolloutexpress.event.ROXStepFailedEvent;
import com.ellebex.rolloutexpress.executor.BasicPlanRecorder;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.util.logger.Logger;

import java.util.Iterator;
import java.util.Vector;

/**
 * This Recorder is used for Try/Catch/Finally blocks.
 * Step failed events and step completed events are queued
 * instead of being sent right away, so that failed events can
 * be marked as handled before they are resent.
 */
public class TryCatchRecorder extends BasicPlanRecorder
{
   /**
    * Queued complete and failed events, kept in arrival order until sendQueuedEvents is called.
    */
   private Vector mEvents;

   public TryCatchRecorder(ExecutionState inState, TaskInfo inTaskInfo)
   {
      super(inState, inTaskInfo);
      mEvents = new Vector();
   }

   /**
    * Only send the event if it isn't a ROXStepCompleteEvent or
    * ROXStepFailedEvent; those are queued.
    */
   public void sendEvent(ROXEvent inEvent, boolean inSynchronous)
   {
      // Only these two event types are held back; every other event passes straight through.
      if ( (inEvent instanceof ROXStepFailedEvent) ||
           (inEvent instanceof ROXStepCompleteEvent))
      {
         mEvents.add(inEvent);
      }
      else
      {
         super.sendEvent(inEvent, inSynchronous);
      }
   }

   /**
    * Set the handled bit for any of the queued failed events.
    */
   public void setHandledBitOnQueuedEvents(boolean inHandledBit)
   {
       if ( Logger.isDebugEnabled( this ))
       {
           Logger.debug("Setting the handled bit to " + inHandledBit +
                        " on nEvents: " + mEvents.size(), this );
       }

       Iterator iter = mEvents.iterator();
       while ( iter.hasNext())
       {
           ROXEvent nEvent = (ROXEvent) iter.next();

           // Set the handled bit on the event.
           if ( nEvent instanceof ROXStepFailedEvent )
           {
               ROXStepFailedEvent failedEvent = (ROXStepFailedEvent) nEvent;

               // Only true is applied; with false each event keeps whatever handled state it
               // already had.
               if ( inHandledBit == true )
               {
                   failedEvent.setHandled( inHandledBit );
               }
           }
       }
   }

   /**
    * Sends the events that have been queued up.
    */
   public void sendQueuedEvents()
   {
       if ( Logger.isDebugEnabled( this ))
       {
           Logger.debug("Resending " + mEvents.size() + " events",this);
       }

       Iterator iter = mEvents.iterator();
       while ( iter.hasNext())
       {
           ROXEvent nEvent = (ROXEvent) iter.next();

           // Always resent asynchronously, whatever synchronous flag the event was first sent
           // with.
           super.sendEvent(nEvent, false);
       }

       // Cleared so a later call does not send the same events a second time.
       mEvents.clear();
   }
}
