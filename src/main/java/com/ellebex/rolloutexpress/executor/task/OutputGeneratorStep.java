package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;

/**
 * 
 * <p>
 * internal interface implemented by executor steps that are running 
 * command or script steps.  It allows the current output of such a
 * step to be obtained through
 * {@link OutputGeneratorStepExecManager#getCurrentOutput}.
 *
 */
public interface OutputGeneratorStep {
    /**
     * Returns the TaskID which this step belongs to (if known). 
     *
     * @return TaskID
     */
    public TaskID getTaskID();
    
    /**
     * Returns the StepID which this step uses as it's current stepID (if
     * known). 
     *
     * @return StepID
     */
    public StepID getStepID();
    
    /**
     * snapshot current streams of this step into a
     * ExecNativeOutput output that can be used externally.
     * 
     * @return snapshot ExecNativeOutput object
     *
     * @throws CommandExecutionErrorException if there is a problem
     * executing the command
     */
    public ExecNativeOutput snapshotStreams() 
        throws CommandExecutionErrorException;

}
