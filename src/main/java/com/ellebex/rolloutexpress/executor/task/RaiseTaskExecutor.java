/*
 * Runs a raise step by immediately throwing a PlanRaiseException that carries the generated step's
 * message. As a result, doTask for this step never returns normally and never calls the agent.
 * toString describes the step with the message of the original step.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanRaiseException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.RaiseStep;

/**
 * Executor for <code>raise</code> steps.
 */
public class RaiseTaskExecutor extends TaskExecutor {

    /**
     * Creates a new executor for the given step.
     */
    public RaiseTaskExecutor(Application inApp, RaiseStep inStep) {
        super(inApp, inStep);
    }


    ////////////////////////////////////////////////////////////////////////////
                              //////////////////////
                              // TaskExecutor //
                              //////////////////////
    ////////////////////////////////////////////////////////////////////////////

    protected void doTask(StepInfo             inCurrentStep,
                          ExecStep             inGeneratedStep,
                          ExecutionState       inState,
                          VirtualAgent         inVirtualAgent)
        throws PlanExecutionException, InterruptedException {
        // The exception is the step's whole effect: it carries the step's message up through
        // doTask to whatever handles plan raises.
        throw new PlanRaiseException(((RaiseStep)inGeneratedStep).getMessage());
    }


    public String toString() {
        // The original step's message is passed as the only argument of the pe.step.RAISE message.
        return new ROXMessage("pe.step.RAISE",
                               new Object[]{((RaiseStep)getOriginalStep()).getMessage()}).toString();
    }
}
