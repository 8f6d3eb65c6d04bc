/*
 * Reacts to a preflight-complete event by updating only the in-memory TaskInfo; it queues nothing
 * with addObjectToSave, so the save step that follows has nothing to write.
 */
package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXPreflightCompleteEvent;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskStatus;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Handler for PreflightCompleteEvent, acting upon the event received.<br>
 * 
 */
public class PreflightCompleteEventHandler
extends EventHandlerBase {
    
    
    protected void handleEvent(ROXEvent inEvent,
            TaskInfo inTaskInfo) throws CommandException {
        
        ROXPreflightCompleteEvent event = (ROXPreflightCompleteEvent)inEvent;
        
        // Only ERROR severity marks the preflight as failed; a non-error event on a run level
        // other than ACTUAL leaves the task unchanged.
        if (inEvent.getSeverity() == ROXEvent.ERROR) {
            inTaskInfo.setPreflightFailed(true);
        } else if (inTaskInfo.getRunLevel().equals(RunLevel.ACTUAL)) {
            inTaskInfo.setTaskStatus(TaskStatus.DEPLOYMENT_RUNNING);
        }
    }
    
    
    /**
     * initializeHandlers calls this through this class name, so the returned name is the key
     * processEvent uses to route ROXPreflightCompleteEvent here.
     */
    protected static String getRegisterClassName() {
        return ROXPreflightCompleteEvent.class.getName();
    }
    
}
