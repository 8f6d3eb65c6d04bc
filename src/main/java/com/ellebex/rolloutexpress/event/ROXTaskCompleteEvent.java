package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;

import java.util.Date;

/**
 * Event sent when a task has completed successfully.
 */
public class ROXTaskCompleteEvent
		extends ROXTaskEvent
		implements ROXEventFactoryInterface, Messages, AffectedTarget {

	
	/**
	 * For reconstitution use. The severity matches the 2 the other constructor passes.
	 */
	public ROXTaskCompleteEvent() {
		this.setSeverity(ROXEvent.INFO);
	}

	/**
	 * Constructor for a ROXTaskCompleteEvent. This event warns that a task
	 * has finished.
	 */
	public ROXTaskCompleteEvent(Date inDate,
	                            String inMessage,
	                            TaskID inTaskID,
	                            ExecutionPlanID inPlanID,
	                            boolean isPreflight) {
		super(inDate,
		      inMessage,
		      ROXEvent.INFO,
		      inTaskID,
		      inPlanID,
		      isPreflight);
	}

	/*
	 * Formats the key of a task progress event after saving; the progress
	 * events themselves are not retracted here.
	 */
	protected void afterSave(NotificationManager inNM) {
		ROXEvent input[] = new ROXEvent[1];
		ROXTaskProgressEvent prog = new ROXTaskProgressEvent();
		try {
			// Runs formatKey on a fresh, empty progress event. An IllegalArgumentException from it
			// is swallowed, so it never escapes afterSave.
			formatKey(prog, false);
		} catch (IllegalArgumentException iae) {
			// Event could not finish to process.
		}
	}

	//--------------------------------------------------------------------------
	// Implementation of abstract methods from ROXEvent

	/** Implementation of abstract method describe. */
	public String describe() {
		return ROXMessageManager
		        .messageAsString("event.TASKCOMPLETE_DESCRIPTION");
	}

	/**
	 * Returns a formatted message describing the details of this event and
	 * the object about which the event was generated.
	 */
	public String formatMessage() {

		String planName = "*";
		// The plan name is the ID with a trailing '*' until lookup yields the plan, then the
		// plan's name. With no ID it stays "*".
		if (null != getExecutionPlanID()) {
			planName = getExecutionPlanID().toString() + '*';
		}
		if (null != getExecutionPlan()) {
			planName = getExecutionPlan().getName();
		}

		return ROXMessageManager
		        .messageAsString(
			        "event.TASKCOMPLETE_MESSAGE",
			        new Object[] { planName, 
                                   new Double(getIsPreflight() ? 1 : 0),  
                                   getDate() });
	}

	/**
	 * An implementation of the <CODE>AffectedTarget</CODE> method. Returns
	 * the completion status of ALL targets in the task associated with this
	 * event.
	 * 
	 * @exception PlanExecutionException
	 *                Underlying exception occurred while getting status.
	 */
	public TargetStatus[] getAllAffectedTargets() throws PlanExecutionException {

		// Status comes only from the in-memory task cache. A task no longer cached yields an empty
		// array here and null from getTargetStatus, not an exception.
		TaskInfo task = TaskInfo.getTaskFromCache(getTaskID());

		if (null == task) {

			return new TargetStatus[0];
		} else {

			return task.getAllTargetsStatus();
		}
	}

	/**
	 * An implementation of the <CODE>AffectedTarget</CODE> method. Returns
	 * the completion status of a single target in the task associated with
	 * this event.
	 * 
	 * @exception PlanExecutionException
	 *                Underlying exception occurred while getting status.
	 */
	public TargetStatus getTargetStatus(TargetID inTargetID)
			throws PlanExecutionException {

		TaskInfo task = TaskInfo.getTaskFromCache(getTaskID());

		if (null == task) {

			return null;
		} else {

			return task.getTargetStatus(inTargetID);
		}
	}
}
