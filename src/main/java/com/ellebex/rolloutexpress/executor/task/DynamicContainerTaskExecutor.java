package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.MultiStepExecutor;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;

/**
 * <p>
 * This is the executor for the <code>DynamicContainerStep</code> which simply
 * executes the collection of step that the container holds.
 * </p>
 * <p>
 * The dynamic container step is different from a container step in that the
 * container step is, during the planning stage, generated in a step, and
 * thus cannot be regenerated during an execution.
 * </p>
 */
public class DynamicContainerTaskExecutor
    extends TaskExecutor
{

    public DynamicContainerTaskExecutor(Application inApp,
                                        DynamicContainerStep inStep) {
        super(inApp, inStep);
    }

    private DynamicContainerStep getStep() {
        return (DynamicContainerStep) getOriginalStep();
    }

    /**
     * Runs the held steps through execMultiSteps starting at index 0. The result becomes this
     * step's return step.
     */
    protected void doTask(StepInfo  inCurrentStep,
                          ExecStep  inGeneratedStep,
                          ExecutionState inState,
                          VirtualAgent   inVirtualAgent)
        throws PlanExecutionException, InterruptedException {

        // @todo: pass around execIDs
        setReturnStep(
            MultiStepExecutor.execMultiSteps(inCurrentStep, getStep().getSteps(),
                                             inState, 0, inVirtualAgent,
                                             getTaskExecutorFactory(null)));
    }


    public String toString()
    {
        // The display text is the message string fixed when the step was built.
        return getStep().getMessage();
    }
    
}
