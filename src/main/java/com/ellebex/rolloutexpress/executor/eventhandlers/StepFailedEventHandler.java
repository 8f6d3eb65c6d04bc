package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepFailedEvent;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.StepStatus;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskStatus;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.util.logger.Logger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Handler for StepFailedEvent, acting upon the event received.<br>
 * 
 * For an error, the steps of the failed target from the failed
 * step onward are examined; steps that can no longer run are
 * marked skipped with a failure status, and the principal step
 * receives the failure details.<br>
 *
 * For a warning, only the principal step is updated.<br>
 *
 * In both cases the counts and pending statuses in the taskinfo
 * are updated.
 *
 */
public class StepFailedEventHandler
extends StepEventHandler {
	
	
	/**
	 * A completed step is never skipped. An optional step that has not completed is always
	 * skipped. A mandatory top-level step is never skipped. A mandatory child step is skipped only
	 * if its parent has not started. inParentStep must not be null in that last case.
	 */
	protected boolean shouldSkipStep(StepInfo inStep, StepInfo inParentStep)
	throws CommandException {
		
		if (inStep.getStepStatus().completed()) {
			return false;
		}
		
		/**
		 * anything optional that has not completed
		 * cannot be run, so we skip
		 */
		if (!inStep.getMandatoryStep()) {
			return true;
		}
		
		/**
		 * if we're a top step, we don't have a parent to avoid.
		 * it must run, so we shouldn't skip
		 */
		if (null == inStep.getParentStepID()) {
			return false;
		}
		
		return !inParentStep.getStepStatus().hasStarted();
	}
	
	
	protected void handleEvent(ROXEvent inEvent,
			TaskInfo inTaskInfo) 
	throws CommandException {
		
		ROXStepFailedEvent event = (ROXStepFailedEvent)inEvent;
		
		// get the "principal" StepInfo object for this step.
		StepInfo principalStep = event.getStepInfo();
		
		if (Logger.isDebugEnabled(LOGGER_EVENTHANDLER)) {
			Logger.debug("In StepFailedEventHandler, received a stepfailed for "+
					principalStep, LOGGER_EVENTHANDLER);
		}
		
		if (event.getSeverity() == ROXEvent.ERROR) {
			
			if (Logger.isDebugEnabled(LOGGER_EVENTHANDLER)) {
				Logger.debug("StepFailed is of type error", LOGGER_EVENTHANDLER);
			}
			
            /**
             * Collect the steps of the failed target, preflight or actual,
             * ordered so that the steps from the failed one onward
             * can be walked.
             */
			TreeSet steps =
                new TreeSet(StepInfo.RUNLEVELSTEPMAPHOSTSTEPMAP_COMPARATOR);
			// Indexes every step of the scanned run levels, across all targets, so parents can be
			// found. The steps set holds only the failed target's steps.
			Hashtable stepsByID = new Hashtable();
			
			StepStatus failedStatus = null;
			
            // For a handled failure only the principal step is examined. failedStatus stays null,
            // so no other step is marked skipped.
            if (event.getHandled()) {
                steps.add(principalStep);
                
            } else {
                // A preflight failure marks later steps PREFLIGHT_ERROR. A failure in the actual
                // run marks them PRIOR_ERROR.
                if (event.getIsPreflight()) {
                    StepInfo[] tmpSteps = inTaskInfo.getPreflightSteps();
                    
                    for (int i = 0; i < tmpSteps.length; i++) {
                    	stepsByID.put(tmpSteps[i].getStepID(), tmpSteps[i]);
                    	if (event.getTargetID().equals(tmpSteps[i].getTargetID())) {
                    		steps.add(tmpSteps[i]);
                    	}
                    }
                    failedStatus = StepStatus.PREFLIGHT_ERROR;
                } else {
                    failedStatus = StepStatus.PRIOR_ERROR;
                }
                
                // During an actual run the target's actual steps are added too. A preflight error
                // therefore also reaches the deployment steps.
                if (inTaskInfo.getRunLevel().equals(RunLevel.ACTUAL)) {
                    StepInfo[] tmpSteps = inTaskInfo.getActualSteps();
                    
                    for (int i = 0; i < tmpSteps.length; i++) {
                    	stepsByID.put(tmpSteps[i].getStepID(), tmpSteps[i]);
	                	if (event.getTargetID().equals(tmpSteps[i].getTargetID())) {
	                		steps.add(tmpSteps[i]);
	                	}                    	
                    }
                }
            }
            
            StepInfo currentStep = null;
            // tailSet is inclusive. The failed step and every step after it in comparator order
            // are walked, and earlier steps are untouched.
            Iterator i = steps.tailSet(event.getStepInfo()).iterator();

            while (i.hasNext()) {
                currentStep = (StepInfo) i.next();
                
				if (Logger.isDebugEnabled(LOGGER_EVENTHANDLER)) {
					Logger.debug("Examining currentStep: "+
					        currentStep, LOGGER_EVENTHANDLER);
				}
					
				StepInfo parent = null;
				if (null != currentStep.getParentStepID()) {
					parent = (StepInfo) stepsByID.get(currentStep.getParentStepID());
				}
				// After a preflight error, every actual step of the target is marked, whatever
				// shouldSkipStep says.
				if (shouldSkipStep(currentStep, parent) || (failedStatus == StepStatus.PREFLIGHT_ERROR && currentStep.getRunLevel().equals(RunLevel.ACTUAL))) {
				    
                    if ( currentStep.getMappable()) {
                    	if (Logger.isDebugEnabled(LOGGER_EVENTHANDLER)) {
                    		Logger.debug("Setting failed marker for "+
                    				currentStep.getStepMap()+"|"+
                    				currentStep.getTargetID()+"|"+
                    				currentStep.getRunLevel(),
									LOGGER_EVENTHANDLER);
                    	}
                        // Mappable steps also record a failure marker in the task, keyed by step
                        // map, target and run level.
                        inTaskInfo.setStepFailed(currentStep.getStepMap(),
								currentStep.getTargetID(),
								currentStep.getRunLevel());
					}

					// The principal step and steps that already failed keep their status and
					// receive the failure details. All other steps are marked skipped with
					// failedStatus.
					if (!currentStep.equals(principalStep) && !(currentStep.getStepStatus().failed())) {
						if (Logger.isDebugEnabled(LOGGER_EVENTHANDLER)) {
							Logger.debug("Setting stepstatus to "+failedStatus+" and skipped to true"
                    				, LOGGER_EVENTHANDLER);
                    	}
						currentStep.setStepStatus(failedStatus);
						currentStep.setSkipped(true);
						addObjectToSave(currentStep);
					} else {
						updatePrincipalStep(currentStep, event);
						addObjectToSave(currentStep);
					}

					// Setting hostsFailed to 1 and adding the step again is harmless, since the
					// save table is keyed by object ID.
					if ( currentStep.getParentStepID() == null
						 || !currentStep.getParentStepID()
						 .equals(principalStep.getStepID()) ) {
						/**
						 * Direct children of the principal step are
						 * not counted as failed hosts.
						 */
						if (Logger.isDebugEnabled(LOGGER_EVENTHANDLER)) {
							Logger.debug("Setting current step error count to "+
								inTaskInfo.getFailedTargetCountForStep(
								currentStep.getStepMap(),
								currentStep.getRunLevel()), LOGGER_EVENTHANDLER);
						}
						
						currentStep.setHostsFailed(1);
						addObjectToSave(currentStep);
					}
                }
            }

			// increment the task error count
			inTaskInfo.setErrorCount(inTaskInfo.getErrorCount()+1);
			// StepCompleteEventHandler applies this pending status when the step completes.
			inTaskInfo.setPendingStepStatus(principalStep,
					StepStatus.INCOMPLETE_ERROR);
            // Task status is changed only when the failure was not handled.
            if (!event.getHandled()) {
                inTaskInfo.setPendingTaskStatus(TaskStatus.INCOMPLETE_ERROR);
            }
		} else {
			// The principal step is reloaded before the warning details are applied, so stored
			// values cannot overwrite them.
			principalStep.retrieve();
			updatePrincipalStep(principalStep, event);
			addObjectToSave(principalStep);
			
			/**
			 * Mark the task up for warning count
			 */
			inTaskInfo.setWarningCount(inTaskInfo.getWarningCount()+1);
			inTaskInfo.setPendingStepStatus(principalStep,
					StepStatus.COMPLETE_WARNING);
            if (!event.getHandled()) {
                inTaskInfo.setPendingTaskStatus(TaskStatus.COMPLETE_WARNINGS);
            }
		}
		
	}
	
	
	/**
	 * Copies the failure details, severity and handled flag from the event onto the step.
	 */
	protected void updatePrincipalStep(StepInfo inStep, ROXStepFailedEvent inEvent)
	throws CommandException {

		inStep.setExceptionDescription(inEvent.getExceptionDescription());
		inStep.setSeverity(inEvent.getSeverity());
		inStep.setHandled(inEvent.getHandled());
		
	}
	
	
	/**
	 * Registration key used by EventHandlerBase.
	 */
	protected static String getRegisterClassName() {
		return ROXStepFailedEvent.class.getName();
	}
	
	
}
