package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenManager;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionMode;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanData;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.util.Util;
import com.ellebex.util.collections.CollectionUtil;

import java.util.Stack;

/**
 * PlanData wrapper for all necessary information on a simple plan.
 * It also stores the calling chain that led to this call so the
 * correct configuration can be applied.
 *
 */
public class CompiledSimpleSubplan implements RPCSerializable {

    /**
     * The calling chain for this subplan.
     * All the pieces of this chain identify the correct set of
     * configuration variables to be generated.
     */
    private SubplanInvoker[]       mCallingChain;

    /**
     * The reference back to the SubplanInvoker that knows everything about
     * the invocation.
     */
    private SubplanInvoker         mPlanCaller;

    /**
     * List of ExecSteps contained by this simple plan.
     * This will be cached once it is needed.
     */
    private ExecStep[]             mExecSteps                  = null;

    /**
     * The index of this subplan, based on 0
     */
    private int                    mSubplanIndex;

    /**
     * The execution state that contains the configuration variables that are
     * used to execute the subplan.
     */
    private transient ExecutionState mState                        = null;

    /**
     * Constructor that takes all the pieces needed to make a compiled plan
     *
     * @param inInvoker      The user invoker associated with executing the
     *                       program within this subplan only.
     * @param inCallingChain Stack object for the scoping of the variables
     *                       to execute this subplan.  The Stack components
     *                       include SubplanInvoker objects indicating the order
     *                       of the nested subplans invocation
     * @param inSubplanIndex Individual subplan number of all subplans contained
     *                       in a compiled plan.
     */
    public CompiledSimpleSubplan(SubplanInvoker inInvoker, Stack inCallingChain,
                                 int inSubplanIndex) {

        // Copying the stack into an array here means later pushes and pops on the compiler's stack
        // do not change this chain. The array follows Stack order, so index 0 is the first invoker
        // pushed.
        mCallingChain = (SubplanInvoker[]) inCallingChain.toArray(new SubplanInvoker[0]);
        mPlanCaller = inInvoker;
        mSubplanIndex = inSubplanIndex;
    }

    /**
     * Default Constructor.
     */
    private CompiledSimpleSubplan() {
    }

    /**
     * Method returns the ExecutionPlanData that is contained by the
     * SubplanInvoker that created this object.
     *
     * @return ExecutionPlanData that contains the ExecSteps contained by the
     *         simple plan being compiled.
     */
    public ExecutionPlanData getPlanData() {
        return mPlanCaller.getPlanData();
    }

    /**
     * Returns the ePlan that contains the actual exec steps called from
     * non inline subplans of the compiled plan.
     *
     * @return ExecutionPlan that cannot be an inlined subplan.
     */
    public ExecutionPlan getExecutionPlan() {
        // getCallingChain builds a new Stack, so pushing does not modify mCallingChain
        Stack callingChain = getCallingChain();
        if (callingChain == null) {
            callingChain = new Stack();
        }
        // The chain handed on ends with this subplan's own invoker on top.
        callingChain.push(mPlanCaller);
        return PlanCompiler.getNonInlineCallingPlan(callingChain);
    }

    /**
     * Method returns the ExecSteps contained by the subplan
     *
     * @return ExecSteps contained by this subplan
     */
    public ExecStep[] getExecSteps() {
        // The steps are fetched from the plan data on the first call only. Later calls return the
        // same cached array, so later changes to the plan data are not seen.
        if (mExecSteps == null) {
            mExecSteps = getPlanData().getExecSteps();
        }

        return mExecSteps;
    }

    /**
     * Returns the subplan invoker's plan ID.
     *
     * @return ID of the subplan that is called with this call stack.
     */
    public ExecutionPlanID getSubplanPlanID() {
        return mPlanCaller.getSubplanPlanID();
    }

    /**
     * Gets the step object that invoked the subplan this object represents.
     *
     * @return ExecStep that contains the actual step that called this subplan.
     */
    public ExecStep getInvokingStep() {
        return mPlanCaller.getInvokingStep();
    }

    /**
     * Gets the index of the subplan that this object represents.
     *
     * @return the index of this subplan.
     */
    public int getSubplanIndex() {
        return mSubplanIndex;
    }

    /**
     * Returns the calling chain Stack object for the scoping of the variables
     * to execute this subplan.  The Stack components include subplan execute
     * steps indicating the order of the nested subplans invocations.
     *
     * @return Stack object of invoking executeplan steps.
     */
    public Stack getCallingChain() {
        return (Stack) CollectionUtil.mapClass(mCallingChain, Stack.class);
    }

    /*
     * Returns the execution mode of the subplan.
     *
     * @return ExecutionMode indicating the execution mode of the compiled simple subplan.
     */
    public ExecutionMode getSubplanExecutionMode() {
        return mPlanCaller.getPlanData().getExecutionMode();
    }

    /**
     * Returns a name for the subplan.
     *
     * @return String name of the subplan.
     */
    public String getName() {
        ExecutionPlanData theData = mPlanCaller.getPlanData();
        // A full ExecutionPlan has a full name; other plan data only supplies its short name.
        if (theData instanceof ExecutionPlan) {
            return ((ExecutionPlan) theData).getFullName();
        } else {
            return theData.getName();
        }
    }

    /**
     * Sets the execution state that will be used to execute the compiled
     * simple subplan.
     *
     * @param inState The ExecutionState to use to execute this subplan.
     */
    public void setExecutionState(ExecutionState inState) {
        // mState is transient, so Java serialization leaves it out; it has to be set again on the
        // deserialized copy.
        mState = inState;
    }

    /**
     * Returns the execution state that will be used to execute the compiled
     * simple subplan.
     *
     * @return ExecutionState To use to execute this subplan.
     */
    public ExecutionState getExecutionState() {
        return mState;
    }

    public boolean equals(Object other) {
        if (other == null || !(other instanceof CompiledSimpleSubplan)) {
            return false;
        }
        return equals((CompiledSimpleSubplan) other);
    }

    /**
     * @param inStartingCG - ConfigGenerator to start from when building the
     *                       variable settings for this subplan.
     * @param inAgent      - VirtualAgent the subplan is executed for.
     * @param inState      - ExecutionState that holds the original system variables.
     * @param inCGMgr      - ConfigGenManager used when pushing the call scopes.
     * @param inHidePasswords - Whether passwords should be hidden in the
     *                          resulting CG.
     * @return ConfigGenerator with the call scopes of the whole calling chain
     *         and of this subplan's invoker pushed onto it.
     * @throws PlanExecutionException wrapper for any problems generating the config
     *                                generator.
     */
    public ConfigGenerator createCGForSubplan(ConfigGenerator inStartingCG,
                                              VirtualAgent inAgent,
                                              ExecutionState inState,
                                              ConfigGenManager inCGMgr,
                                              boolean inHidePasswords)
        throws PlanExecutionException {

        // The chain comes back as a new Stack each call, so this method never alters
        // mCallingChain.
        Stack chain = getCallingChain();
        // push the call scopes in calling chain order
        SubplanInvoker[] allInvokers =
            (SubplanInvoker[]) chain.toArray(new SubplanInvoker[chain.size()]);

        ConfigGenerator curCG = inStartingCG;

        try {

            // Scopes are pushed outermost first, and each call's result feeds the next. For a
            // chain [A, B] the order is start, A, B, then this invoker, so this subplan's scopes
            // are innermost.
            for (int i = 0; i < allInvokers.length; i++) {
                curCG = allInvokers[i].pushNewCallScopes(curCG, inAgent, inState, inCGMgr, inHidePasswords);
            }

            curCG = mPlanCaller.pushNewCallScopes(curCG, inAgent, inState, inCGMgr, inHidePasswords);
        } catch (ConfigGenException ex) {
            throw new PlanExecutionException(ex);
        }

        return curCG;
    }

    public boolean equals(CompiledSimpleSubplan inCSubplan) {
        if (inCSubplan == null)
            return false;

        // Comparing the cheap index first skips the plan-data comparisons when the positions
        // differ.
        if (inCSubplan.getSubplanIndex() != getSubplanIndex())
            return false;

        // Returns false when exactly one side has null plan data.
        if (getPlanData() == null) {
            if (inCSubplan.getPlanData() != null)
                return false;

        } else if (inCSubplan.getPlanData() == null)
            return false;

        if (!inCSubplan.getPlanData().equalsPlanData(mPlanCaller.getPlanData()))
            return false;

        if (!Util.isEqual(getSubplanExecutionMode(), inCSubplan.getSubplanExecutionMode()))
            return false;

        if (!isCallingChainEqual(inCSubplan))
            return false;

        return true;
    }

    /**
     * Compares the plan data of each invoker in the calling chains.
     *
     * @param inCSubplan The subplan whose calling chain is compared.
     * @return boolean true if both calling chains are equivalent.
     */
    private boolean isCallingChainEqual(CompiledSimpleSubplan inCSubplan) {

        Stack inCallingChain = inCSubplan.getCallingChain();
        if (mCallingChain == null) {
            if (inCallingChain != null)
                return false;

        } else if (inCallingChain == null)
            return false;

        // Chains of different lengths are unequal without comparing any element.
        if (inCallingChain.size() != mCallingChain.length) {
            return false;

        }

        // Invokers are matched by position and compared only by their plan data. Two chains that
        // pass through the same plans from different invoking steps therefore count as equal.
        for (int i = 0; i < mCallingChain.length; i++) {

            SubplanInvoker caller1 = mCallingChain[i];
            SubplanInvoker caller2 = (SubplanInvoker) inCallingChain.get(i);

            // Returns false when exactly one invoker at this position is null.
            if (caller1 == null) {

                if (caller2 != null) {
                    return false;

                }

            } else if (caller2 == null)
                return false;

            if (!caller1.getPlanData().equalsPlanData(caller2.getPlanData())) {
                return false;

            }

        }

        return true;
    }

    public String toString() {

        StringBuffer buf = new StringBuffer();

        buf.append("SubplanName: ").append(mPlanCaller.getPlanData().getName()).append(" Index: ").append(mSubplanIndex);

        buf.append(" ExecMode ").append(getSubplanExecutionMode()).append(" Calling Chain: [");

        // The chain is printed outermost first, with each plan name followed by an arrow.
        for (int i = 0; i < mCallingChain.length; i++) {
            ExecutionPlanData currPlan = mCallingChain[i].getPlanData();
            buf.append(currPlan.getName() + "-->");
        }

        buf.append("] Calling Step: ").append(mPlanCaller.getInvokingStep());

        return buf.toString();
    }
}
