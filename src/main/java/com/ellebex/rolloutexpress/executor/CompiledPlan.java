package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.util.collections.Compare;
import com.ellebex.util.logger.Logger;

import java.util.Stack;
import java.util.Vector;

/**
 * <p>Container to hold the data for an individual "compiled" plan. A
 * compiled plan is broken out into simple subplans, one for each
 * subplan invocation found during compilation, together with the
 * calling chain that led to it.
 */
public class CompiledPlan implements RPCSerializable {

    /**
     * Collection of CompiledSimpleSubplan objects that represent the
     * simple plans that are contained in this plan after compilation.
     */
    private Vector                 mSubplans;

    /**
     * The plan that was compiled into simple subplans.
     */
    private ExecutionPlan          mTopLevelPlan;

    /**
     * Constructs a new CompiledPlan.
     *
     * @param topLevelPlan - The top level plan that was compiled.
     */
    public CompiledPlan(ExecutionPlan topLevelPlan) {
        mTopLevelPlan = topLevelPlan;
        mSubplans = new Vector();
    }

    /**
     * Default Constructor.
     */
    private CompiledPlan() {
    }

    /**
     * Returns the number of simple plans that this compiled plan produced.
     *
     * @return Number of subplans.
     */
    public int getNumSimpleSubplans() {
        return mSubplans.size();
    }

    /**
     * Returns the subplan for the specified index.
     *
     * @param subplanIndex - Specifies which subplan to return, must be less
     *                       than the number of subplans.
     * @return The subplan for the given index.
     */
    public CompiledSimpleSubplan getSimpleSubplan(int subplanIndex) {
        return (CompiledSimpleSubplan) mSubplans.get(subplanIndex);
    }

    /**
     * Returns the top level plan that was compiled into this set of simple
     * subplans.
     *
     * @return ExecutionPlan that was compiled into this set of data.
     */
    public ExecutionPlan getTopLevelPlan() {
        return mTopLevelPlan;
    }

    /**
     * Add a newly discovered CompiledSimpleSubplan, processed by the
     * PlanCompiler.
     *
     * @param invoker      The SubplanInvoker that represents the simple plan
     *                     that the CompiledPlan should represent.
     * @param callingChain Stack of SubplanInvokers that represents the
     *                     compiled plan's calling chain.
     */
    public void addSimpleSubplan(SubplanInvoker invoker, Stack callingChain) {
        // The index is the current size, taken before the add below, so each subplan's index
        // equals its position in mSubplans. For example, the third subplan added gets index 2.
        // Adding first would shift every index up by one.
        CompiledSimpleSubplan theCSubplan =
            new CompiledSimpleSubplan(invoker, callingChain, mSubplans.size());

        // The debug text calls the subplan's toString, so it is built only when debug logging is
        // enabled.
        if (Logger.isDebugEnabled(this))
            Logger.debug("Adding SimplePlan: " + theCSubplan, this);

        mSubplans.add(theCSubplan);

        // Logging the whole plan walks every subplan through toString, so the cost grows with the
        // plan size; the guard skips this when debug is off.
        if (Logger.isDebugEnabled(this))
            Logger.debug("Current Compiled Plan is: " + this, this);
    }

    /**
     * Traverse the compiled plan by using the specified traverser.
     * The traverser will visit all subplans and steps inside of the
     * plan.
     *
     * @param inTraverser  The traverser to walk through this compiled plan.
     * @return Object      The results collected by the traverser.
     * @throws PlanExecutionException if the traverser fails.
     */
    public Object traversePlan(CompiledPlanTraverser inTraverser)
        throws PlanExecutionException {
        // The callback order is fixed: subplanEntered, then stepEncountered for each step in array
        // order with a 0-based step number, then subplanExited. A subplan with no steps is still
        // entered and exited. An exception from the traverser ends the walk, and getResults is not
        // reached.
        for (int subplanNum = 0; subplanNum < getNumSimpleSubplans(); subplanNum++) {
            CompiledSimpleSubplan currSubplan = getSimpleSubplan(subplanNum);

            inTraverser.subplanEntered(currSubplan, this);

            ExecStep[] theSteps = currSubplan.getExecSteps();
            for (int stepNum = 0; stepNum < theSteps.length; stepNum++) {
                ExecStep currStep = theSteps[stepNum];
                inTraverser.stepEncountered(stepNum, currStep, currSubplan, this);
            }

            inTraverser.subplanExited(currSubplan, this);
        }

        return inTraverser.getResults();

    }

    /**
     * Is the given object equivilent to this one?
     *
     * @param  inObj Object checked for equivilence
     * @return boolean true if the object is equivilent to this object.
     */
    public boolean equals(Object inObj) {
        // A subclass instance passes this test, so comparison goes on to the plan data.
        if (inObj == null || !(inObj instanceof CompiledPlan)) {
            return false;
        }

        return equals((CompiledPlan) inObj);
    }

    /**
     * Is the parameter object equivilent to this one?
     *
     * @param  inCPlan The CompiledPlan that is checked for equivilence
     * @return boolean true if they are equivilent, false otherwise.
     */
    public boolean equals(CompiledPlan inCPlan) {
        if (inCPlan == null) {
            return false;
        }

        // Returns false when exactly one of the two top-level plans is null.
        if (getTopLevelPlan() == null) {
            if (inCPlan.getTopLevelPlan() != null) {
                return false;
            }
        } else if (inCPlan.getTopLevelPlan() == null) {
            return false;
        }

        if (getTopLevelPlan() != null && !getTopLevelPlan().equalsPlanData(inCPlan.getTopLevelPlan())) {
            return false;
        }

        // Comparing counts first lets lists of different lengths fail without walking the
        // subplans.
        if (inCPlan.getNumSimpleSubplans() != getNumSimpleSubplans()) {
            return false;
        }

        return Compare.isEqual(inCPlan.mSubplans, mSubplans);
    }

    /**
     * Return a String representation of this object.
     *
     * @return String representation of this object.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("Top Level Plan Name: ").append(mTopLevelPlan.getFullName()).append("Subplans: \n");

        for (int i = 0; i < mSubplans.size(); i++) {
            CompiledSimpleSubplan theSubplan =
                (CompiledSimpleSubplan) mSubplans.get(i);
            buf.append(theSubplan.toString()).append("\n");
        }

        return buf.toString();
    }

}
