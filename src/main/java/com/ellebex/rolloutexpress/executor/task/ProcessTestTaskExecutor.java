/*
 * Runs a process-test step by reading the generated step's process name pattern, user, delay and
 * timeout and passing them to the virtual agent's checkProcess. The outcome of the test comes from
 * that call, which may throw PlanExecutionException or RPCException. Before the call, getUserName
 * turns an empty user string into null, so the agent sees only null when no user is given.
 * toString describes the step by the process name pattern from the original step.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ProcessTestStep;

/**
 * Executor for <code>processTest</code> steps.
 */
public class ProcessTestTaskExecutor extends TaskExecutor {

    /**
     * Creates a new executor for the given step.
     */
    public ProcessTestTaskExecutor(Application inApp, ProcessTestStep inStep) {
        super(inApp, inStep);
    }


    ////////////////////////////////////////////////////////////////////////////
                              //////////////////////
                              // TaskExecutor //
                              //////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Performs the actual task for this executor.
     */
    protected void doTask(StepInfo             inCurrentStep,
                          ExecStep             inGeneratedStep,
                          ExecutionState       inState,
                          VirtualAgent         inVirtualAgent)
        throws PlanExecutionException, RPCException {

        // The cast assumes the factory created this executor for a ProcessTestStep.
        ProcessTestStep theStepToUse = (ProcessTestStep)inGeneratedStep;
        
        String procName = theStepToUse.getProcessNamePattern();
        // This goes through getUserName so that an empty user string reaches the agent as null.
        String userName = getUserName(theStepToUse);
        // Delay and timeout stay in seconds here; unlike the pause and reboot executors, no
        // millisecond conversion is done before the agent call.
        int delay = theStepToUse.getDelaySecs();
        int timeout = theStepToUse.getTimeoutSecs();


        // All checking is done by the agent; this method returns normally only if checkProcess
        // does not throw.
        inVirtualAgent.checkProcess(procName, userName, delay, timeout);
    }


    public String toString() {
        ProcessTestStep theStepToUse = (ProcessTestStep)getOriginalStep();
        ROXMessage msg = new ROXMessage("pe.step.PROCESS_TEST",
                                        new String[]{theStepToUse.getProcessNamePattern()});
        return msg.toString();
    }

    
    //////////////////////////////////////////////////////////////////////////
                              //////////////////////
                              // Private Methods  //
                              //////////////////////
    //////////////////////////////////////////////////////////////////////////

    private String getUserName(ProcessTestStep inStepToUse) {
        // A null user is returned as null, an empty string becomes null, and any other value,
        // including whitespace such as " ", is returned unchanged.
        String user = inStepToUse.getUser();
        if ((null != user) && (user.length() == 0)) {
            user = null;
        }
        return user;
    }
}
