package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

import java.util.Collection;
import java.util.Iterator;

/**
 * Super handler for StepEvents, with common functionality required
 * by all StepEvents.<br>
 * 
 */
public abstract class StepEventHandler
extends EventHandlerBase {
	
	
	/**
	 * Runs only after a successful save. Saved StepInfo objects are pushed into the task's runtime
	 * steps so they match what was persisted. Other saved types are ignored.
	 */
	protected void afterSave(TaskInfo inTaskInfo, ROXEvent inEvent, final Collection inObjectsSaved) 
	throws CommandException {
		
		Iterator i = inObjectsSaved.iterator();
		
		while (i.hasNext()) {
			
			Object o = i.next();
			
			if (o instanceof StepInfo) {
				
				StepInfo step = (StepInfo)o;
				
				/**
				 * Update the task's runtime StepInfo structure
				 * with the saved step.
				 */
				inTaskInfo.addStep(step);
				
			}
		}
		
	}
	
	
}
