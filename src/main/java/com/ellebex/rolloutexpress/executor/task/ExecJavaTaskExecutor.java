package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ExecJavaStepDescriptor;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecJavaStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;

/**
 * Handles execution of java steps on virtual agents, and captures the output
 * as it runs.
 */
public class ExecJavaTaskExecutor extends TaskExecutor
{
    /** Class constructor */
    public ExecJavaTaskExecutor(Application inApp, ExecJavaStep inOrigStep) {
        super(inApp, inOrigStep);
    }

    /**
     * This overrides the base class implementation and does the actual work
     * of executing the java class.  It passes off the request to the
     * virtual agent to do the work, then assigns the captured output and
     * error to the requested variables.
     * 
     * @param inStepInfo The step information for the invoked command.
     * @param inGeneratedStep The generated java step to execute.
     * @param inState The current state of the executionn.
     * @param inVirtualAgent The agent on which the command is to be executed
     * @exception RPCException If any underlying RPCExceptions occur.
     * @exception PlanExecutionException If errors occur due to this
     * execution.
     */
    protected void doTask(StepInfo inStepInfo,
                          ExecStep inGeneratedStep,
                          ExecutionState inState,
                          VirtualAgent   inVirtualAgent)
        throws RPCException, PlanExecutionException
    {
        // The cast assumes the generated step is an ExecJavaStep.
        ExecJavaStep javaStep =
            (ExecJavaStep)inGeneratedStep;

        ExecNativeOutput output = null;
    
        String assignOutput = javaStep.getAssignOutput();
        String assignError = javaStep.getAssignError();

        // Both target variables are checked before the class runs. A bad variable fails the step
        // without executing anything.
        try
        {
            // This checks for a few potential error conditions.
            verifyVarCanBeAssigned(inState, assignOutput);
            verifyVarCanBeAssigned(inState, assignError);

            int maxSnapshotBytes = mApp.getPlanSubsystem()
                .getConfigMaxOutputSnapshotBytes();

            long timeout = javaStep.getTimeout();
            // Long.MIN_VALUE means the step set no timeout, so the task's native call timeout in
            // seconds applies. For example, with a task setting of 300, the descriptor gets 300.
            timeout = (timeout == Long.MIN_VALUE) ?
                inState.getTaskInfo().getNativeCallTimeoutSecs() : timeout;

            ExecJavaStepDescriptor descriptor =
                new ExecJavaStepDescriptor(
                    javaStep.getClassPath(),
                    javaStep.getClassName(),
                    javaStep.getArgs(),
                    timeout,
                    maxSnapshotBytes,
                    inState.getTaskID(),
                    inStepInfo.getStepID(),
                    inVirtualAgent.getTargetID());
    
            output = inVirtualAgent.execJava(inState,
                                             descriptor);
        }
        catch (UnsupportedSubsystemException use)
        {
            throw new PlanExecutionException(
                new ROXMessage("pe.EJAVA_SYSTEM_ERROR"), use);
        }
        catch (ConfigurationException ce)
        {
            throw new PlanExecutionException(
                new ROXMessage("pe.EJAVA_SYSTEM_ERROR"), ce);
        }
        finally
        {
            // The finally block runs on success and on any exception, RPCException included. When
            // execJava returned nothing, a placeholder flagged as no output and no error is used,
            // so both variables are still assigned empty strings.
            if (output == null)
            {
                output = new ExecNativeOutput(
                    inState.getTaskID(),
                    inVirtualAgent.getTargetID(),
                    inStepInfo.getStepID(),
                    "", 0, "", 0,
                    null,
                    true, true);
            }
            // When the output is flagged as absent, the empty string is assigned instead of
            // getOutput.
            assignNewValue(assignOutput,
                           (output.isNoOutput() ? "" : output.getOutput()),
                           inState);
            assignNewValue(assignError,
                           (output.isNoError()  ? "" : output.getError()),
                           inState);
        }
    }

    /**
     * Retrieves a string representation of the operation that this
     * TaskExecutor instance represents, built from the class name of the
     * original step.
     * 
     * @return A String representation of the operation this instance
     * represents.
     */
    public String toString() {
        // get the original step and cast it to a java step
        ExecJavaStep javaStep = (ExecJavaStep)getOriginalStep();

        ROXMessage msg = new ROXMessage("pe.step.EXEC_JAVA",
                                new String[] {javaStep.getClassName()});
        return msg.toString();

    }

    /**
     * Static hooks that forward step start, completion and failure to the given manager or output.
     */
    public static void stepStarted(OutputGeneratorStepExecManager inMgr,
                                   OutputGeneratorStep inOG) {
        inMgr.stepStarted(inOG);
    }

    public static void stepCompleted(OutputGeneratorStepExecManager inMgr,
                                     OutputGeneratorStep inOG) {
        inMgr.stepCompleted(inOG);
    }

    public static void stepFailed(ExecNativeOutput inOutput,
                                  CommandExecutionErrorException cee) {
        // Records the command failure on the output object itself.
        inOutput.setStepFailed(cee);
    }
}
