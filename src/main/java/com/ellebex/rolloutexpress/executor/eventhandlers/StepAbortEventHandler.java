package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepAbortEvent;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.StepStatus;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Handler for StepAbortEvent, acting upon the event received.<br>
 * 
 */
public class StepAbortEventHandler extends StepEventHandler {
    
    
    protected void handleEvent(ROXEvent inEvent,
            TaskInfo inTaskInfo) throws CommandException {
        
        ROXStepAbortEvent event = (ROXStepAbortEvent)inEvent;
        
        // get the StepInfo object
        StepInfo principalStep = event.getStepInfo();
        
        // An abort always gives INCOMPLETE_ABORT. Any pending status recorded for the step is not
        // consulted.
        StepStatus status = StepStatus.INCOMPLETE_ABORT;
        
        // bring the step up to date before marking it aborted
        principalStep.retrieve();
        // The step is refreshed first so that reloaded fields cannot overwrite the new status and
        // date.
        principalStep.setStepStatus(status);
        principalStep.setCompleteDate(event.getDate());
        
        // After the save, StepEventHandler copies this step back into the task's runtime steps.
        addObjectToSave(principalStep);
    }
}
