/*
 * Runs a pause step by converting its delay from seconds to milliseconds and handing it to the
 * virtual agent's handlePause, which does the actual wait. When debug logging is on, the agent's
 * run level is logged before and after the wait. toString describes the step using the delay from
 * the original step, and getTimeoutMessage supplies the message used when a plan times out during
 * a pause.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.PauseStep;
import com.ellebex.util.logger.Logger;

import java.util.Random;

/**
 * Executor for <code>pause</code> steps.
 */
public class PauseTaskExecutor extends TaskExecutor {

    /**
     * Seconds-to-milliseconds factor used to turn the step's delay into the value handlePause
     * receives.
     */
    private static final int MILLIS_MULTIPLIER = 1000;

    private Random mRandom;


    /**
     * Creates a new executor for the given step.
     */
    public PauseTaskExecutor(Application inApp, PauseStep inStep) {
        super(inApp, inStep);
        mRandom = new Random();
    }


    ////////////////////////////////////////////////////////////////////////////
                              //////////////////////
                              // TaskExecutor //
                              //////////////////////
    ////////////////////////////////////////////////////////////////////////////

    protected void doTask(StepInfo             inCurrentStep,
                          ExecStep             inGeneratedStep,
                          ExecutionState       inState,
                          final VirtualAgent             inVirtualAgent)
        throws PlanExecutionException, InterruptedException {

        // The delay is read from the generated step passed in, not the original step. The cast
        // relies on the factory having paired this executor with a PauseStep.
        PauseStep theStepToUse = (PauseStep)inGeneratedStep;
        // For example, a step with a delay of 30 seconds yields 30000 milliseconds.
        long delay = MILLIS_MULTIPLIER * theStepToUse.getDelaySecs();
            
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("starting to wait for " +
                         theStepToUse.getDelaySecs() +
                         " secs runlevel " + inVirtualAgent.getRunLevel(), 
                         this);
        }

 
        // The wait is delegated to the agent, which receives milliseconds, not seconds.
        inVirtualAgent.handlePause(delay);

        if (Logger.isDebugEnabled(this)) {
                Logger.debug("finished waiting runlevel: " 
                             + inVirtualAgent.getRunLevel()
                             , this);
        }
    }


    public String toString() {
        // toString reads the original step, so it does not depend on doTask having run.
        PauseStep theStepToUse = (PauseStep)getOriginalStep();
        ROXMessage msg = new ROXMessage("pe.step.PAUSE",
                                        new Integer[]{new Integer(theStepToUse.getDelaySecs())});
        return msg.toString();
    }

    /**
     * Supplies the pause-specific message for a plan that times out while this step runs.
     */
    protected ROXMessage getTimeoutMessage() {
        return new ROXMessage("pe.PLAN_TIMED_OUT_PAUSE_STEP");
    }
}
