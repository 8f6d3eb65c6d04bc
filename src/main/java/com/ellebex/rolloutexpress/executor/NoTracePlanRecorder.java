package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.event.ROXEvent;

/**
 * PlanRecorder with methods stubbed out so that no information will be sent
 * about the status of a plan.
 *
 */
public class NoTracePlanRecorder extends EventSenderPlanRecorder
{
   public NoTracePlanRecorder()
   {
      // Passes null to the base recorder. The sendEvent and sendStep overrides in this class do
      // nothing, so no plan or step status is sent through them.
      super(null);
   }

   /**
    * This class ignores requests to send an event.
    */
   public void sendEvent(ROXEvent inEvent)
   {
      //do nothing.
   }

   /**
    * This class ignores requests to send an event.
    *
    * @param inEvent the event to transmit.
    * @param inSynchronous true if the event should be transmitted synchronously,
    * false otherwise.
    */
   public void sendEvent(ROXEvent inEvent, boolean inSynchronous)
   {
      //do nothing
   }
   
   /**
     * This class does not send the status of a step.
     *
     * @param inStepInfo the StepInfo to attach information to.
     * @param inRunLevel tells running status of plan.
     * @param inWhichStep tells what step occurred
     * @param inFailedEx if an exception occurred, non null.
     */
   public void sendStep(StepInfo inStepInfo, RunLevel inRunLevel, int inWhichStep, PlanExecutionException inFailedEx)
   {
      //do nothing
   }

   /**
    * This class does not send the status of a step.
    */
   public void sendStep(StepInfo inStepInfo, RunLevel inRunLevel, int inWhichStep, PlanExecutionException inFailedEx, int inSubplanIndex)
   {
      //do nothing
   }


}
