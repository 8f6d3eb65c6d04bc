/*
 * Marks the event's step as finished, with its final status and completion date, and queues it to
 * be saved; StepEventHandler.afterSave then adds the saved step to the TaskInfo.
 */
package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepCompleteEvent;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.StepStatus;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.util.logger.Logger;

/**
 * Handler for StepCompleteEvent, acting upon the event received.<br>
 * 
 */
public class StepCompleteEventHandler
extends StepEventHandler {
	
	
	protected void handleEvent(ROXEvent inEvent,
			TaskInfo inTaskInfo) 
	throws CommandException {
		
		ROXStepCompleteEvent event = (ROXStepCompleteEvent)inEvent;
		
		// get the StepInfo object
		StepInfo principalStep = event.getStepInfo();
		
		if (Logger.isDebugEnabled(LOGGER_EVENTHANDLER)) {
			Logger.debug("In StepCompleteEventHandler, received a stepcompleted for "+
					principalStep, LOGGER_EVENTHANDLER);
		}
		
		
		// A status recorded earlier for this step takes precedence, such as INCOMPLETE_ERROR or
		// COMPLETE_WARNING from StepFailedEventHandler; otherwise the step is plain COMPLETE.
		StepStatus status = inTaskInfo.getPendingStepStatus(principalStep);
		
		if (status == null) {
			status = StepStatus.COMPLETE;
		}
		
		// The step is refreshed before new values are set, so those values are not overwritten by
		// the refresh.
		principalStep.retrieve();
		principalStep.setStepStatus(status);
		principalStep.setCompleteDate(event.getDate());

		// An unsuccessful pending status leaves the hosts-completed count as refreshed.
		if ( status.succeeded() )
			principalStep.setHostsCompleted( 1 );
		addObjectToSave(principalStep);
	}
	
	
}
