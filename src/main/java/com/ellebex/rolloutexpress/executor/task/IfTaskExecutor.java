/*
 * Runs an if-then-else step. It evaluates the generated step's condition, wraps the chosen
 * branch's steps in one DynamicContainerStep labelled IF_THEN or IF_ELSE, and runs that single
 * container through MultiStepExecutor.execMultiSteps, storing the result with setReturnStep. A
 * false condition with no else steps returns at once, running nothing and setting no return step.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.MultiStepExecutor;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.IfStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBException;
import com.ellebex.util.logger.Logger;

/**
 * Provides ability to run the 'if-then-else' block
 *
 * @see IfStep
 *
 */
public class IfTaskExecutor extends TaskExecutor
{
    /**
     * Taken from the original step at construction; toString shows this, not the condition of the
     * generated step.
     */
    private String mConditionDisplay;

    /**
     * Constructor
     */
    public IfTaskExecutor(Application inApp, IfStep inStep)
    {
        super(inApp, inStep);

        mConditionDisplay = inStep.getCondition().toString();
    }

    /**
     * Perform the task
     */
    protected void doTask(StepInfo inCurrentStep,
                          ExecStep inGeneratedStep,
                          ExecutionState inState,
                          VirtualAgent inVirtualAgent)
        throws PlanExecutionException,
               InterruptedException
    {
        IfStep step = (IfStep) inGeneratedStep;

        boolean result = false;
        try
        {
            // The condition of the generated step is what decides the branch.
            result = step.getCondition().evaluate();
        }
        catch(PlanDBException ex)
        {
            // Evaluation failures surface as PlanExecutionException.
            throw new PlanExecutionException(ex);
        }

        ExecStep[] steps;

        DynamicContainerStep children;
        if(result)
        {
            // The then steps are passed on without the null check applied to the else steps.
            children = new DynamicContainerStep (
                                               step.getThenSteps(),
                                               new ROXMessage("pe.step.IF_THEN") );
        }
        else
        {
            steps = step.getElseSteps();

            if(steps == null)
            {
                // No else branch: nothing runs and setReturnStep is never called.
                return;
            }

            children = new DynamicContainerStep (
                                               steps,
                                               new ROXMessage("pe.step.IF_ELSE") );
        }

        // The chosen branch becomes one child so it runs under its own IF_THEN or IF_ELSE label.
        steps = new ExecStep[1];
        steps[0] = children;

        // Runs the single container from index 0 with the executor factory from
        // getTaskExecutorFactory(null).
        setReturnStep(
            MultiStepExecutor.execMultiSteps(inCurrentStep,
                                             steps,
                                             inState,
                                             0,
                                             inVirtualAgent,
                                             getTaskExecutorFactory(null)) );
    }

    public String toString()
    {
        String result =
            new ROXMessage("pe.step.IF", mConditionDisplay).toString();

        // Each toString call logs the text when debug is on.
        if(Logger.isDebugEnabled(this))
        {
            Logger.debug("ifStep: " + result, this);
        }

        return result;
    }
}
