/*
 * Walks compiled plan steps and dispatches each by its type constant. Install steps go to the
 * subclass's handleInstallStep. Try, if and retarget steps are composites whose child arrays are
 * fed back through stepEncountered, so install steps at any nesting depth reach the handler. Every
 * other type is skipped. Nested steps keep the step number passed in with their enclosing step, so
 * everything found under one top-level step reports that step's number.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.IfStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.RetargetStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.TryStep;
import com.ellebex.util.logger.Logger;

/**
 * A CompiledPlanTraverser that simply seeks out InstallSteps and returns
 * them to the calling method.
 */
public abstract class InstallStepGathererTraverser
implements CompiledPlanTraverser {

    /**
     * Dispatch the step to the handler for its type
     */
    public void stepEncountered(int inStepNum, ExecStep inStep,
                                CompiledSimpleSubplan inSubplan,
                                CompiledPlan inPlan) throws PlanExecutionException {
        if (Logger.isDebugEnabled(this))
            Logger.debug("looking at step " +
                         ExecStep.getStepTypeStringRepresentation(
                             inStep.getStepType()), this);

        // Each cast relies on the step type constant matching the step's class; a mismatch throws
        // ClassCastException.
        switch (inStep.getStepType()) {
            case ExecStep.INSTALL_STEP: // install step
                handleInstallStep(
                    (InstallStep) inStep, inStepNum, inSubplan, inPlan);
                break;
            case ExecStep.TRY_STEP: // try step
                handleTryStep(
                    (TryStep) inStep, inStepNum, inSubplan, inPlan);
                break;
            case ExecStep.IF_STEP: // if step
                handleIfStep(
                    (IfStep) inStep, inStepNum, inSubplan, inPlan);
                break;
            case ExecStep.RETARGET_STEP: // retarget step
                handleRetargetStep(
                    (RetargetStep) inStep, inStepNum, inSubplan, inPlan);
                break;
            // Unlisted step types are ignored, along with any children they may have.
            default:
                //do nothing
        }
    }

    /**
     * This simply returns the InstallStep encountered
     * to the calling method somehow.
     */
    protected abstract void handleInstallStep(
        InstallStep inInstallStep, int inStepNum,
        CompiledSimpleSubplan inSubplan,
        CompiledPlan inPlan)
        throws PlanExecutionException;

    /**
     * Both branches are visited without evaluating a condition: all then-steps first, then all
     * else-steps.
     */
    protected void handleIfStep(
        IfStep inIfStep,  int inStepNum, CompiledSimpleSubplan inSubplan,
        CompiledPlan inPlan)
        throws PlanExecutionException
    {
        traverseSubSteps(inIfStep.getThenSteps(), inStepNum, inSubplan, inPlan);
        traverseSubSteps(inIfStep.getElseSteps(), inStepNum, inSubplan, inPlan);
    }

    protected void handleRetargetStep(
        RetargetStep inRetargetStep, int inStepNum,
        CompiledSimpleSubplan inSubplan, CompiledPlan inPlan)
        throws PlanExecutionException
    {
        // Only the retargeted steps are visited; no retargeting is applied while gathering.
        traverseSubSteps(inRetargetStep.getSteps(), inStepNum, inSubplan, inPlan);
    }

    protected void handleTryStep(
        TryStep inTryStep, int inStepNum,
        CompiledSimpleSubplan inSubplan, CompiledPlan inPlan)
        throws PlanExecutionException
    {
        // Visits the try, catch and finally steps in that order, so the handler sees install steps
        // in that order too.
        traverseSubSteps(inTryStep.getTrySteps(), inStepNum, inSubplan, inPlan);
        traverseSubSteps(inTryStep.getCatchSteps(), inStepNum, inSubplan, inPlan);
        traverseSubSteps(inTryStep.getFinallySteps(), inStepNum, inSubplan, inPlan);
    }

    /**
     * recurse down through a composite step's sub-steps and see if they
     * contain any installsteps
     */
    private void traverseSubSteps(ExecStep[] inSteps, int inStepNum,
        CompiledSimpleSubplan inSubplan, CompiledPlan inPlan)
        throws PlanExecutionException
    {
        // A null child array counts as no children; an empty one just loops zero times.
        if (inSteps == null) return; //else resulting NPE's
        if (Logger.isDebugEnabled(this))
            Logger.debug("Traversing children for composite step " +
                         inStepNum, this);
        // Recursion depth equals the nesting depth of composite steps.
        for (int i = 0; i < inSteps.length; i++) {
            stepEncountered(
                inStepNum, inSteps[i], inSubplan, inPlan);
        }
    }
}
