package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenManager;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecSubplanStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanData;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.InlineSubplanStep;

/**
 * The SubPlanInvoker class is the encapsulation object for an executing plan in
 * RolloutEngine.
 *
 */
public class SubplanInvoker implements RPCSerializable {
    //
    // Private Members
    //

    private ExecutionPlanData mPlanData;
    /**
     * May be null. Since the field is typed ExecSubplanStep, the instanceof test in
     * pushNewCallScopes only ever rejects null, and then no call scope is pushed.
     */
    private ExecSubplanStep mInvokingStep;
    /**
     * Kept apart from mPlanData so getSubplanPlanID and toString can report it without touching
     * the plan data.
     */
    private ExecutionPlanID mSubplanPlanID;

    //
    // Constructors
    //

    private SubplanInvoker()
    {
    }

    /**
     * Constructs a SubplanInvoker from data that is needed to execute
     * the plan. Both the plan data and the id are provided refer to the
     * same plan. 
     *
     * @param inPlanData The data from the executable (possibly locally) 
     * plan.
     * @param inSubplanPlanID The ExecutionPlanID of the plan data 
     * inPlanData.
     * @param inInvokingStep The ExecSubplanStep that was executed to cause
     * this subplan to be run. This is necessary to know the arguments that
     * should be passed into the subplan.
     */
    public SubplanInvoker(ExecutionPlanData inPlanData, ExecutionPlanID inSubplanPlanID,
                          ExecSubplanStep inInvokingStep) 
    {
        // Set up private vars
        //
        mPlanData = inPlanData;
        mInvokingStep = inInvokingStep;
        mSubplanPlanID = inSubplanPlanID;
    }

    /**
     * This method is passed a ConfigGenerator and creates a new callscope
     * for the arguments sent in to this subplan. This method also has the
     * option of hiding password values that are found in the ExecSubplan step.
     *
     * @param inCG The ConfigGenerator to add a callScope to.
     * @param inAgent The VirtualAgent that will be running, associated with target info.
     * @param inState The current ExecutionState.
     * @param inCGMgr The ConfigGenManager that owns all the ConfigGenerators.
     * @param inHidePasswords True if password plan parameter values
     * should be hidden.
     * @return The ConfigGenerator with the new callScope pushed in.
     * @exception ConfigGenException Thrown if any errors occur generating
     * the ConfigGenerator.
     * @exception PlanExecutionException Thrown on plan execution errors.
     */
    public ConfigGenerator pushNewCallScopes(ConfigGenerator           inCG, 
                                             VirtualAgent              inAgent,
                                             ExecutionState   inState,
                                             ConfigGenManager          inCGMgr,
                                             boolean                   inHidePasswords) 
        throws ConfigGenException, PlanExecutionException
    {
        // Get the CallArgs off the ExecSubplanStep that invoked this plan.
        //
        if (mPlanData instanceof ExecutionPlan &&
            mInvokingStep != null &&
            mInvokingStep instanceof ExecSubplanStep)
        {
            // Transform the step.
            //
            ExecSubplanStep lStep = (ExecSubplanStep) mInvokingStep.generate(inCG);

            // Add a callscope for the step.
            //
            ExecutionPlan lExecPlan = (ExecutionPlan) mPlanData;

            // Get the arguments to this subplan.
            //
            if (inHidePasswords)
            {
                // Create a new scope with the sanitized arg values.
                //
                inCG = inState.getTopLevelPassSafeSessionConfigGen()
                    .newCallScope(lExecPlan.getParams(),
                                  CompiledPlanExecutor.hidePasswordValues(lExecPlan.getParams(), lStep.getArgs()));
            }
            else
            {
                // Create the regular, real arguments.
                //
                inCG = inState.getTopLevelSessionConfigGen()
                    .newCallScope(lExecPlan.getParams(),
                                  lStep.getArgs());
            }
        }

        // Create a new targeted scope only if this is a simple subplan.
        // Otherwise we are in a scope that is targeted and we don't
        // want to change our targets.
        //
        if (mPlanData.isSimplePlan())
        {
            // Create a new PlanTargetedConfigContext for template resolution against the agent.
            // Attempt to retrieve it from the session.
            PlanTargetedConfigContext lPlanTargetedCtx = null;
            // The targeted context is shared through the execution state. inAgent is used only
            // when the state holds no context yet. After that, the stored context is reused
            // whatever agent is passed in, and the target and caller scopes are pushed on top of
            // it for simple plans only. The local variable scope below is always pushed last, for
            // simple and non-simple plans alike.
            lPlanTargetedCtx = inState.getCurrPlanTargetedCtx();
            if ( lPlanTargetedCtx == null) {
                // create new PlanTargetCtx
                lPlanTargetedCtx = new PlanTargetedConfigContext(inAgent, inState);
                // add PlanTagetedCtx to session
                inState.setPlanTargetedCtx(lPlanTargetedCtx);
            }
            // add PlanTargetedCtx to cfgGen
            inCG = inCG.newTargetScope(lPlanTargetedCtx, inState.getTaskInfo().getInstallDBContext());

            // Set up caller in the CG.
            //
            inCG = inCG.newCallerScope(inState.getCaller());
        }

        // Create the local variable evaluation scope.
        //
        inCG = inCG.newUnresVarScope(mPlanData.getLocalVars());

        // Return it.
        //
        return inCG;
    }

    //
    // Public Methods
    //

    public ExecutionPlanData getPlanData()
    {

        return mPlanData;

    }


    public ExecutionPlanID getSubplanPlanID()
    {

        return mSubplanPlanID;

    }

    public ExecStep getInvokingStep()
    {

        // When the plan data is itself an inline subplan step, that step is reported as the
        // invoking step and mInvokingStep is not consulted.
        if (mPlanData instanceof InlineSubplanStep) {
            return (InlineSubplanStep) mPlanData;
        }
        else return mInvokingStep;

    }

    public String toString()
    {

        StringBuffer sb = new StringBuffer();

        // The invoking step may be null, and StringBuffer prints it as "null". Only the plan
        // data's name is printed, guarded against null plan data.
        sb.append("InvokingStep: ")
            .append(getInvokingStep())
            .append(" SubplanID: ")
            .append(getSubplanPlanID())
            .append(" SubplanData: ")
            .append(getPlanData() == null ? "null" : getPlanData().getName());

        return sb.toString();

    }


}
