package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.bean.ExecutionPlanBean;
import com.ellebex.rolloutexpress.event.query.bean.ExecutionPlanInterface;
import com.ellebex.rolloutexpress.event.query.bean.TaskBean;
import com.ellebex.rolloutexpress.event.query.bean.TaskInterface;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Date;

/**
 * Base class for task-related events.
 */
public abstract class ROXTaskEvent
		extends ROXEvent
		implements TaskInterface, ExecutionPlanInterface {

	/** Bean holding the task. */
	private TaskBean mTask = new TaskBean();

	/** Bean holding the execution plan. */
	private ExecutionPlanBean mExecutionPlan = new ExecutionPlanBean();

	/**
	 * Constructor for ROXTaskEvent.
	 */
	public ROXTaskEvent(Date inDate,
	                    String inMessage,
	                    int inSeverity,
	                    TaskID inTaskID,
	                    ExecutionPlanID inPlanID,
	                    boolean isPreflight) {
		// The task and plan beans receive only IDs here; the task and plan objects themselves are
		// fetched later by doLookup.
		super(inDate, inMessage, inSeverity);
		this.setTaskID(inTaskID);
		this.setIsPreflight(isPreflight);
		this.setExecutionPlanID(inPlanID);
	}

	/**
	 * Constructor for ROXTaskEvent.
	 */
	protected ROXTaskEvent(Date inDate,
	                       String inMessage,
	                       int inSeverity,
	                       TaskID inTaskID) {
		// Leaves the plan ID null and the preflight flag unset, for events where only the task is
		// known.
		super(inDate, inMessage, inSeverity);
		this.setTaskID(inTaskID);

	}

	/**
	 * Reconstitution constructor.
	 */
	protected ROXTaskEvent() {
	}

	/**
	 * Return the ID of the task associated with this event.
	 */
	public TaskID getTaskID() {
		return mTask.getTaskID();
	}

	/**
	 * Set the ID of the task associated with this event.
	 */
	public void setTaskID(TaskID inTaskID) {
		mTask.setTaskID(inTaskID);
	}

	/**
	 * Returns a lightweight TaskInfo for the Task with ID matching the
	 * TaskID assigned to this event. May return null if the event does not
	 * yet have an ID assigned to it.
	 */
	public TaskInfo getTaskInfo() {
		return mTask.getTaskInfo();
	}

	/**
	 * see if task is preflight.
	 */
	public boolean getIsPreflight() {
		return mTask.getIsPreflight();
	}

	/**
	 * prepareForPersist writes the preflight flag only when this returns true.
	 */
	public boolean preflightInUse() {
		return mTask.preflightInUse();
	}

	/**
	 * Set the is preflight flag.
	 */
	public void setIsPreflight(boolean isPreflight) {
		mTask.setIsPreflight(isPreflight);
	}
	/**
	 * Return the ID of the Execution Plan associated with this event.
	 */
	public ExecutionPlanID getExecutionPlanID() {
		return mExecutionPlan.getExecutionPlanID();
	}

	/**
	 * Set the ID of the Execution Plan associated with this event.
	 */
	public void setExecutionPlanID(ExecutionPlanID inExecutionPlanID) {
		mExecutionPlan.setExecutionPlanID(inExecutionPlanID);
	}

	/**
	 * Returns a lightweight ExecutionPlan for the Execution Plan with ID
	 * matching the PlanID assigned to this event. May return null if the
	 * event does not yet have an ID assigned to it.
	 */
	public SummaryExecutionPlan getExecutionPlan() {
		return mExecutionPlan.getExecutionPlan();
	}

	/**
	 * Looks up the task and execution plan of this event.
	 */

	protected void doLookup() {
		// Resolves the task and the plan from the IDs held in the two beans.
		mTask.doLookup();
		mExecutionPlan.doLookup();
	}

	// Event Factory Methods ---------------------------------------------------

	public static ROXTaskStartEvent start(TaskID inTaskID,
	                                      ExecutionPlanID inPlanID,
	                                      UserID inUserID,
	                                      boolean isPreflight) {
		// Every factory below stamps the current time and a fixed placeholder message. The shown
		// formatMessage methods build their text without that placeholder.
		return new ROXTaskStartEvent(new Date(), "EXECUTE LOOKUP ON THIS MESSAGE", inTaskID,
		        inPlanID, inUserID, isPreflight);
	}

	/**
	 * Overloads that take a target ID record the target; those without it leave the target ID
	 * null.
	 */
	public static ROXTaskAbortEvent abort(TaskID inTaskID,
	                                      ExecutionPlanID inPlanID,
	                                      TargetID inTargetID,
	                                      boolean isPreflight) {
		return new ROXTaskAbortEvent(new Date(), "EXECUTE LOOKUP ON THIS MESSAGE", inTaskID,
		        inPlanID, inTargetID, isPreflight);
	}

	public static ROXTaskTimeoutEvent timeout(TaskID inTaskID,
	                                          ExecutionPlanID inPlanID,
	                                          TargetID inTargetID,
	                                          boolean isPreflight) {
		return new ROXTaskTimeoutEvent(new Date(), "EXECUTE LOOKUP ON THIS MESSAGE",
		        inTaskID, inPlanID, inTargetID, isPreflight);
	}

	public static ROXTaskTimeoutEvent timeout(TaskID inTaskID,
	                                          ExecutionPlanID inPlanID,
	                                          boolean isPreflight) {
		return new ROXTaskTimeoutEvent(new Date(), "EXECUTE LOOKUP ON THIS MESSAGE",
		        inTaskID, inPlanID, isPreflight);
	}

	public static ROXTaskAbortRequestedEvent abortRequested(TaskID inTaskID) {
		return new ROXTaskAbortRequestedEvent(new Date(), "EXECUTE LOOKUP ON THIS MESSAGE",
		        inTaskID);
	}

	public static ROXTaskAbortEvent abort(TaskID inTaskID,
	                                      ExecutionPlanID inPlanID,
	                                      boolean isPreflight) {
		return new ROXTaskAbortEvent(new Date(), "EXECUTE LOOKUP ON THIS MESSAGE", inTaskID,
		        inPlanID, isPreflight);
	}

	public static ROXTaskCompleteEvent complete(TaskID inTaskID,
	                                            ExecutionPlanID inPlanID,
	                                            boolean isPreflight) {
		return new ROXTaskCompleteEvent(new Date(), "EXECUTE LOOKUP ON THIS MESSAGE",
		        inTaskID, inPlanID, isPreflight);
	}

	public static ROXPreflightCompleteEvent preflightComplete(int inSeverity,
	                                                          TaskID inTaskID,
	                                                          ExecutionPlanID inPlanID) {
		return new ROXPreflightCompleteEvent(new Date(), "EXECUTE LOOKUP ON THIS MESSAGE",
		        inSeverity, inTaskID, inPlanID);
	}

	public static ROXTaskFailedEvent failed(int inSeverity,
	                                        TaskID inTaskID,
	                                        ExecutionPlanID inPlanID,
	                                        boolean isPreflight,
	                                        CommandException inException) {
		return new ROXTaskFailedEvent(new Date(), "EXECUTE LOOKUP ON THIS MESSAGE",
		        inSeverity, inTaskID, inPlanID, isPreflight, inException);
	}

	public static ROXTaskFailedEvent failed(int inSeverity,
	                                        TaskID inTaskID,
	                                        ExecutionPlanID inPlanID,
	                                        boolean isPreflight) {
		return new ROXTaskFailedEvent(new Date(), "EXECUTE LOOKUP ON THIS MESSAGE",
		        inSeverity, inTaskID, inPlanID, isPreflight);
	}

	public static ROXTaskProgressEvent progress(TaskID inTaskID,
	                                            ExecutionPlanID inPlanID,
	                                            boolean isPreflight,
	                                            double inProgress) {
		return new ROXTaskProgressEvent(new Date(), "EXECUTE LOOKUP ON THIS MESSAGE",
		        inTaskID, inPlanID, isPreflight, inProgress);
	}

	public void reconstitute(ROXEventFactory inFactory) {
		super.reconstitute(inFactory);
		// New beans replace the old ones, so nothing from an earlier state leaks in. The preflight
		// flag is always taken from the factory, while task and plan IDs are set only when their
		// strings are non-null.
		mTask = new TaskBean();
		String taskID = inFactory.getTaskID();
		this.setIsPreflight(inFactory.getIsPreflight());
		if (null != taskID) {
			this.setTaskID(new TaskID(taskID));
		}

		mExecutionPlan = new ExecutionPlanBean();
		String planID = inFactory.getPlanID();

		if (null != planID) {
			this.setExecutionPlanID(new ExecutionPlanID(planID));
		}
	}

	public ROXEventFactory prepareForPersist() {
		ROXEventFactory ref = super.prepareForPersist();

		ref.setTaskID(this.getTaskID());

		// An unset flag is not written, which leaves the factory's own value in place.
		if (preflightInUse()) {
			ref.setIsPreflight(getIsPreflight());
		}

		ref.setPlanID(this.getExecutionPlanID());

		return ref;
	}

}
