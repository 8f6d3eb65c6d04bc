package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;

/**
 * <p>Interface for an class that can be used to visit the various
 * subplans and steps inside of a compiled plan.
 *
 */
public interface CompiledPlanTraverser {

    /**
     * Method is called when a subplan inside of the compiled plan is
     * encountered.  Provides an opportunity to maintain any state needed.
     *
     * @param inSubplan      The subplan that is being entered.
     * @param inCompiledPlan The compiled plan containing the subplans.
     * @throws PlanExecutionException
     */
    public void subplanEntered(CompiledSimpleSubplan inSubplan, CompiledPlan inCompiledPlan)
        throws PlanExecutionException;

    /**
     * Method is called when an individual step inside of a compiled plan is
     * encountered.  Overriding this method can keep state information.
     *
     * @param inStepNum      Which step the CompiledPlanTraverser is on.
     * @param inStep         The step encountered.
     * @param inSubplan      The subplan encompassing the current step.
     * @param inCompiledPlan The compiled plan containing the subplans.
     * @throws PlanExecutionException
     */
    public void stepEncountered(int inStepNum, ExecStep inStep,
                                CompiledSimpleSubplan inSubplan, CompiledPlan inCompiledPlan)
        throws PlanExecutionException;

    /**
     * Method is called when all steps have been encountered for a subplan.
     * Provides an opportunity to maintain any state or act when a subplan
     * has been exited.
     *
     * @param inSubplan      The subplan that is being exited.
     * @param inCompiledPlan The compiled plan containing the subplans.
     * @throws PlanExecutionException
     */
    public void subplanExited(CompiledSimpleSubplan inSubplan, CompiledPlan inCompiledPlan) throws PlanExecutionException;

    /**
     * Method to return the results of the traverser.  What the results are
     * depends on the implementation.
     *
     * @return The results traversing the compiled plan.
     */
    public Object getResults();
}
