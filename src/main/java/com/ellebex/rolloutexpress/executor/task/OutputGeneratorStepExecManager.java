package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.util.logger.Logger;

import java.util.Hashtable;

/**
 * Keeps track of running output generating steps so that their current
 * output can be obtained.
 */
public class OutputGeneratorStepExecManager {

    /**
     * Steps without a task ID are never registered, so getCurrentOutput returns null for them.
     */
    void stepStarted(OutputGeneratorStep inStep) {
	if (inStep.getTaskID() != null) {
	    Object obj = null;			
	    obj = mStepTable.put(new TaskStepIDKey(inStep.getTaskID(), inStep.getStepID()),
				       inStep);
	    // On a duplicate key the new step replaces the old one in the table; the conflict is only
	    // logged.
	    if (obj != null) {
		//Duplicate mapping!
		if (Logger.isErrorEnabled(this)) {
		    Logger.error("Duplicate Step descriptor registered. Exisiting:"
				 + obj + ":New:" + inStep, this);
		}
	    }
	}
    }

    void stepCompleted(OutputGeneratorStep inStep) {
	if (inStep.getTaskID() != null) {
	    // This removes whatever step is registered under the key, including one that replaced this
	    // step on a duplicate start.
	    mStepTable.remove(new TaskStepIDKey(inStep.getTaskID(), inStep.getStepID()));
	}
    }

    /**
     * obtain the current output for a step that produces streaming
     * i.e. scripts and exec commands
     * <p>
     * @return the ExecNativeOutput object containing current output.
     * @exception CommandExecutionErrorException if there is a problem
     * generating output for the step.
     */
    public ExecNativeOutput getCurrentOutput(TaskID inTaskID, StepID stepID)
	throws CommandExecutionErrorException {
	OutputGeneratorStep step = (OutputGeneratorStep) mStepTable.get(new TaskStepIDKey(inTaskID, stepID));
	if (step != null) {
	    return step.snapshotStreams();
        }
	// Null means no step is registered under these IDs, either because it never started or because
	// it has already completed.
	return null;
    }

    private static class TaskStepIDKey {
	TaskStepIDKey(TaskID inTaskID, StepID inStepID) {
	    mTaskID = inTaskID;
	    mStepID = inStepID;
	}

	/**
	 * Keys are equal when both their step IDs and task IDs are equal.
	 */
	public boolean equals(Object obj) {
	    if (obj != null && obj instanceof TaskStepIDKey) {
		TaskStepIDKey tmp = (TaskStepIDKey) obj;
		return (mStepID.equals(tmp.mStepID) &&
			mTaskID.equals(tmp.mTaskID)
			);
	    }
	    return false;
	}

	public int hashCode() {
	    // The XOR hash uses both IDs, as equals does, so equal keys always hash alike.
	    return mStepID.hashCode() ^ mTaskID.hashCode();
	}

	public String toString() {
	    return "TaskID:" + mTaskID + ":stepID:" + mStepID;
	}

	private TaskID mTaskID;
	private StepID mStepID;
    }

    /**
     * Hashtable synchronizes each call.
     */
    private Hashtable mStepTable = new Hashtable();
}
