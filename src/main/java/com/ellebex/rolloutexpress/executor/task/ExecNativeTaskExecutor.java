/*
 * Runs an exec-native step on one target through a VirtualAgent, then records what it produced.
 * doTask checks the three assignment variables, builds an ExecNativeStepDescriptor from the task's
 * timeout, the optional run-as user and the configured maximum snapshot bytes, fills in the task,
 * step, target and working directory, and calls execNative. A failure carried back in the output
 * is rethrown as a PlanExecutionException. In the finally block, at run level ACTUAL only, the
 * output (or a placeholder if none came back) is assigned to the variables and saved through the
 * plan recorder, even when the try block threw.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecNativeStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.util.logger.Logger;

public class ExecNativeTaskExecutor
    extends TaskExecutor
{
    /**
     * Constructor
     */
    public ExecNativeTaskExecutor(Application inApp, ExecNativeStep inStep)
    {
        super(inApp, inStep);
    }

    /**
     * Perform the task
     */
    protected void doTask(StepInfo inCurrentStep,
                          ExecStep inGeneratedStep,
                          ExecutionState inState,
                          VirtualAgent inVirtualAgent)
        throws PlanExecutionException,
               RPCException
    {
        // Stays null if anything before or inside execNative throws; the finally block then
        // substitutes a placeholder.
        ExecNativeOutput output = null;
        ExecNativeStep theStepToUse = (ExecNativeStep)inGeneratedStep;
        String userToRunAs = inState.getTaskInfo().getUserToRunAs(
                                                                theStepToUse);
        // The run-as user is put in the descriptor only when the agent asks for it; otherwise the
        // descriptor gets null.
        boolean passUserToRunAs =
                     inVirtualAgent.shouldSpecifyUserToRunAs(userToRunAs);

        String assignOutput = theStepToUse.getAssignOutput();
        String assignError = theStepToUse.getAssignError();
        String assignStatus = theStepToUse.getAssignStatus();
        // All three variables are checked before any descriptor is built or command sent to the
        // agent.
        verifyVarCanBeAssigned(inState, assignOutput);
        verifyVarCanBeAssigned(inState, assignError);
        verifyVarCanBeAssigned(inState, assignStatus);

        ExecNativeStepDescriptor descriptor = null;
        try {
            // The two catch blocks below handle the checked exceptions that can arise inside this
            // try.
            int maxSnapshotBytes =
                          mApp.getPlanSubsystem().getConfigMaxOutputSnapshotBytes();
            descriptor =
              new ExecNativeStepDescriptor(theStepToUse, inState.getTaskInfo().
                                                getNativeCallTimeoutSecs(),
                                           (passUserToRunAs) ? userToRunAs : null,
                                           maxSnapshotBytes);

            // Check to see if a PasswdSafeConfigGenerator is set; if so, then
            // we need to set the commandStringForErrMsg in the descriptor
            // so that passwords arn't leaked
            if(inState.getCurrPasswdSafeConfigGenerator() != null)
            {
                // This generated step supplies only its error-message command string; the step
                // actually run is still theStepToUse.
                ExecNativeStep temStep = (ExecNativeStep)
                    generateStepPasswdSafe(inState);
                descriptor.setCommandStringForErrMsg(
                    temStep.getCommandStringForErrMsg());
            }

            descriptor.setTaskID(inState.getTaskID());
            descriptor.setStepID(inCurrentStep.getStepID());
            descriptor.setTargetID(inVirtualAgent.getTargetID());
            // The state's override applies only when the step names no working directory, so an
            // explicit step directory wins.
            if(descriptor.getWorkingDir() == null &&
               inState.getWorkingDirOverride() != null)
            {
                descriptor.setWorkingDir(inState.getWorkingDirOverride());
            }
            output = inVirtualAgent.execNative(descriptor);
            if(output != null && output.getStepFailed() != null)
            {
                // ok, the native call failed. We'll now fill in our stack
                // trace and wrap the exception that the executor gave us
                // so that it appears in the output.
                CommandExecutionErrorException
                      stepFailedException = output.getStepFailed();
                // Resets the exception's stack trace to this point in the current thread before it
                // is wrapped.
                stepFailedException.fillInStackTrace();
                throw new PlanExecutionException(stepFailedException);
            }
        }
        catch (UnsupportedSubsystemException ex)
        {
            // descriptor is null if the exception came before it was built, so the command string
            // is then taken from the original step.
            throw new PlanExecutionException(
                new ROXMessage(
                "pe.ENATIVE_ERR_SNAPSHOT_MAX_BYTES",
                new Object[] {(descriptor != null) ?
                    descriptor.getCommandStringForErrMsg() :
                    ((ExecNativeStep)getOriginalStep()).getCommandStringForErrMsg()}),
                ex);
        }
        catch (ConfigurationException ex)
        {
            // Same message and fallback as the catch above.
            throw new PlanExecutionException(
                new ROXMessage(
                "pe.ENATIVE_ERR_SNAPSHOT_MAX_BYTES",
                new Object[] {(descriptor != null) ?
                    descriptor.getCommandStringForErrMsg() :
                    ((ExecNativeStep)getOriginalStep()).getCommandStringForErrMsg()}),
                ex);
        }
        finally
        {
            // At any other run level nothing is assigned or saved.
            if(inVirtualAgent.getRunLevel().equals(RunLevel.ACTUAL))
            {
                if(output == null)
                {
                    // The placeholder carries this message as both stdout and stderr with a null
                    // exit code and both flags true, so the variables receive empty strings while
                    // the saved record keeps the message.
                    String msg =
                      new ROXMessage("pe.ENATIVE_OUTPUT_NOT_GRABBED")
                                                        .getMessageString();
                    output = new ExecNativeOutput(inState.getTaskID(),
                                                inVirtualAgent.getTargetID(),
                                                inCurrentStep.getStepID(),
                                                msg, 0L,
                                                msg, 0L,
                                                null, true, true);
                }

                // With isNoOutput true the variable gets "" rather than the stored text; likewise
                // for the error stream below.
                assignNewValue(assignOutput, output.isNoOutput()? "" :
                               output.getOutput(), inState);
                assignNewValue(assignError, output.isNoError()? "" :
                             output.getError(), inState);
                // May assign null, as the placeholder has no exit code.
                assignNewValue(assignStatus, output.getExitCode(), inState);

                try
                {
                    if (Logger.isDebugEnabled(this))
                    {
                        Logger.debug("Saving output:" + output, this);
                    }
                    // Saved in the finally block, so the record is written whether or not the
                    // native call succeeded.
                    inState.getPlanRecorder().saveExecNativeOutput(output);
                }
                catch(PersistenceManagerException pme)
                {
                    if (Logger.isErrorEnabled(this))
                    {
                        Logger.error("Error saving output:" + output, this);
                    }
                    // Thrown from a finally block, this replaces any exception already leaving the
                    // try block.
                    throw new PlanExecutionException(
                        new ROXMessage("pe.ENATIVE_ERR_SAVE_OUTPUT"), pme);
                }
            }
        }
    }

    public String toString()
    {
        // Uses the original step's error-message command string.
        ROXMessage msg = new ROXMessage("pe.step.EXEC_NATIVE",
                    new String[] {((ExecNativeStep)getOriginalStep()).
                                                getCommandStringForErrMsg()} );
        return msg.toString();
    }

}
