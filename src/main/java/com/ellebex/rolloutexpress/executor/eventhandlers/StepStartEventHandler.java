/*
 * Applies a step-start event to the task's in-memory record. The event's step is marked as started
 * on one host, takes the event's message and date, and is set running in either its preflight or
 * its deployment phase. It is then queued for saving and added to the task. For a mappable
 * preflight step, the same message also fills in the description of each other step found through
 * its step map that still has none, and each step filled in this way is queued for saving too.
 */
package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepStartEvent;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.StepStatus;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.util.logger.Logger;

/**
 * Handles a StepStartEvent.  Updates the database with the status of the step.
 */
public class StepStartEventHandler
    extends StepEventHandler
{

    protected void handleEvent ( ROXEvent inEvent,
                                 TaskInfo inTaskInfo )
        throws CommandException
    {
        ROXStepStartEvent  event     = (ROXStepStartEvent)inEvent;
        StepInfo           principalStep = event.getStepInfo();

        if ( Logger.isDebugEnabled("executor.eventhandlers") )  {
            Logger.debug("Handling StepStartEvent for " + principalStep, "executor.eventhandlers");
        }

        // This sets the count to 1 rather than adding to it.
        principalStep.setHostsStarted(1);

        principalStep.setDescription(event.getMessage());

        principalStep.setStartDate(event.getDate());
        // The event's preflight flag picks the phase: true gives PREFLIGHT_RUNNING and false gives
        // DEPLOYMENT_RUNNING.
        principalStep.setStepStatus(  ( event.getIsPreflight() ? StepStatus.PREFLIGHT_RUNNING :
                                        StepStatus.DEPLOYMENT_RUNNING ));


        if ( Logger.isDebugEnabled("executor.eventhandlers") )  {
            Logger.debug("Step is now " + principalStep, "executor.eventhandlers");
        }

        addObjectToSave(principalStep);
        inTaskInfo.addStep(principalStep);

        //
        // For a mappable preflight step, copy the message to the mapped steps
        // that have no description yet.
        //
        if ( event.getIsPreflight() && principalStep.getMappable() ) {
            // This may return null, which the check below skips.
            StepInfo [] actualSteps = inTaskInfo.findSteps( principalStep.getStepMap() );

            if ( null != actualSteps ) {
                for ( int i = 0; i < actualSteps.length; i++ ) {
                    StepInfo currentStep = actualSteps[i];

                    // The principal step already has this message. Steps that already have a
                    // description keep it, so a message from an earlier event is not overwritten.
                    if ( !currentStep.equals(principalStep) && null == currentStep.getDescription() ) {
                        currentStep.setDescription(event.getMessage());
                        addObjectToSave(currentStep);
                    }
                }
            }
        }
    }
}
