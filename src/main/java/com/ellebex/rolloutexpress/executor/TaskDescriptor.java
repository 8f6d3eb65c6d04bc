/*
 * Holds everything needed to run one plan: the compiled plan, run level, user, default run-as
 * user, plan and native-call timeouts in seconds, a throttle, one prompt per simple subplan, the
 * detailed-preflight flag and caller-supplied plan parameter values. The constructor only stores
 * its arguments; parameter values arrive only through setPlanParameterValues, and any field can be
 * changed later by its setter. validate checks the whole set and throws PlanExecutionException
 * with a validation message at the first failure, so it belongs after all setters and before
 * execution.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.TimeUtil;
import com.ellebex.util.Util;
import com.ellebex.util.Validate;

/**
 * This class is used to store all data needed to run an install.
 *
 */
public class TaskDescriptor implements RPCSerializable, PlanExecutorMessages {
    //
    // Private Members
    //

    private CompiledPlan mPlan;
    private RunLevel mRunLevel;
    private UserID   mRoxUser;
    private int      mPlanTimeoutSecs;
    private int      mNativeCallTimeoutSecs;
    /**
     * Must hold exactly one prompt per simple subplan of mPlan, each with at least one target
     * host; validate enforces both rules.
     */
    private SubplanPrompt[] mSubplanPrompts;
    private String mDefaultUserToRunAs;
    /**
     * Must be at least 1 for validate to pass.
     */
    private int mPlanThrottle;
    private boolean mDetailedPreflight;

    /**
     * Not set by the constructor, so it stays null until setPlanParameterValues is called.
     */
    private VariableSettingsHolder mSpecifiedPlanParams;
    //
    // Constructors
    //

    private TaskDescriptor() {}

    /**
     * Creates a TaskDescriptor holding the data needed to run a plan.
     *
     */
    public TaskDescriptor(CompiledPlan inPlan, RunLevel inRunLevel,
                          SubplanPrompt[] inSubplanPrompts, 
                          UserID inRoxUser, String inDefaultUserToRunAs,
                          int inPlanTimeoutSecs,
                          int inNativeCallTimeoutSecs,
                          int inPlanThrottle,
                          boolean inDetailedPreflight)
        throws PlanExecutionException
    {
        mPlan = inPlan;
        mRunLevel = inRunLevel;
        mRoxUser = inRoxUser;
        mDefaultUserToRunAs = inDefaultUserToRunAs;
        mPlanTimeoutSecs = inPlanTimeoutSecs;
        mNativeCallTimeoutSecs = inNativeCallTimeoutSecs;
        mSubplanPrompts = inSubplanPrompts;
        mPlanThrottle = inPlanThrottle;
        mDetailedPreflight = inDetailedPreflight;
    }

    //
    // Public Methods
    //

    /**
     * Checks for the validity of the task.
     *
     */
    public void validate() throws PlanExecutionException
    {
        // The checks run in a fixed order and stop at the first failure; the plan comes first
        // because later checks dereference mPlan.
        if (mPlan == null)
        {
            throw new PlanExecutionException( new ROXMessage("pe.TASK_INFO_REQUIRES_PLAN", ROXMessage.VALIDATION_ERROR));
        }

        if (mRunLevel == null)
        {
            // mRunLevel is always null at this point, so the message argument is the string
            // "null".
            throw new PlanExecutionException( new ROXMessage("pe.TASK_INFO_BAD_RUN_LEVEL",
                                                             new String[] { String.valueOf(mRunLevel)},
                                                             ROXMessage.VALIDATION_ERROR));
        }

        if (mRoxUser == null)
        {
            throw new PlanExecutionException( new ROXMessage("pe.TASK_INFO_REQUIRES_USER", ROXMessage.VALIDATION_ERROR));
        }

        if (mSubplanPrompts==null) {
            throw new PlanExecutionException( new ROXMessage("pe.TASK_INFO_REQUIERS_PLAN_PROMPTS", ROXMessage.VALIDATION_ERROR));
        }

        // Example: a plan with 3 simple subplans and 2 prompts fails with arguments (2, 3), the
        // supplied count first and the expected count second.
        if (mPlan.getNumSimpleSubplans() != mSubplanPrompts.length) {
            throw new PlanExecutionException( new ROXMessage("pe.ERR_INCORRECT_PROMPT",
                                                             new Integer[]{new Integer(mSubplanPrompts.length),
                                                                           new Integer(mPlan.getNumSimpleSubplans())}, ROXMessage.VALIDATION_ERROR));
        }

        for (int i=0; i<mSubplanPrompts.length; i++) {
            // Prompts built from a CompiledSimpleSubplan start with null targets and fail here
            // until setInitialTargets gives them at least one host.
            if ((mSubplanPrompts[i].getTargets() == null) ||
                (mSubplanPrompts[i].getTargets().length == 0) ) {
                throw new PlanExecutionException( new ROXMessage("pe.TASK_INFO_NO_TARGET_HOSTS_SUBPLAN",
                                                                 new String[] {mSubplanPrompts[i].getSubplanName()},
                                                                 ROXMessage.VALIDATION_ERROR));
            }
        }

        try {
            // assertValidTimeout reports a bad value with IllegalArgumentException, which is
            // wrapped so callers see only PlanExecutionException, carrying the rejected value in
            // its message.
            Validate.assertValidTimeout(mNativeCallTimeoutSecs, TimeUtil.SEC);
        } catch (IllegalArgumentException ex) {
            throw new PlanExecutionException(
                        new ROXMessage("pe.TASK_INFO_INVALID_NATIVE_CALL_TIMEOUT",
                                       new String[] {Integer.toString(mNativeCallTimeoutSecs)},
                                       ROXMessage.VALIDATION_ERROR),
                        ex);
        }

        try {
            Validate.assertValidTimeout(mPlanTimeoutSecs, TimeUtil.SEC);
        } catch (IllegalArgumentException ex) {
            throw new PlanExecutionException(
                        new ROXMessage("pe.TASK_INFO_INVALID_PLAN_TIMEOUT",
                                       new String[] {Integer.toString(mPlanTimeoutSecs)},
                                       ROXMessage.VALIDATION_ERROR),
                        ex);
        }

        if (mPlanThrottle< 1)
            throw new PlanExecutionException(new ROXMessage("pe.TASK_INFO_INVALID_PLAN_THROTTLE",
                                                            ROXMessage.VALIDATION_ERROR));
        
        {//Check to see that plan params not null if needed
            // Every top-level plan parameter needs a value, either a default in the plan's
            // parameter list or one in mSpecifiedPlanParams; when any parameters exist, specified
            // values must be present even if every parameter has a default.
            String[] paramNameList = getPlanParameters().getVarNames();
            PromptParamList defaultParams = getPlanParameters();
            
            if (paramNameList.length > 0 && mSpecifiedPlanParams == null)
                throw new PlanExecutionException(new ROXMessage("pe.TASK_INFO_REQUIRES_PROMPT_VALUES",
                                                                new String[] {new Integer(paramNameList.length).toString()},
                                                                ROXMessage.VALIDATION_ERROR));

            // Example: parameters a with default "x" and b with no default, with specified values
            // holding only a, fails on b; adding a value for b lets the loop pass.
            for (int i = 0; i < paramNameList.length; i++)
            {
                if (defaultParams.getVarValue(paramNameList[i]) == null &&
                    mSpecifiedPlanParams.getVarValue(paramNameList[i]) == null)
                    throw new PlanExecutionException(new ROXMessage("pe.TASK_INFO_PLAN_PARAM_EMPTY",
                                                                    new String[] {paramNameList[i]},
                                                                    ROXMessage.VALIDATION_ERROR));
            }
        }
        
    }

    public CompiledPlan getCompiledPlan()
    {

        return mPlan;

    }

    public RunLevel getRunLevel()
    {

        return mRunLevel;

    }

    public UserID getRoxUser()
    {

        return mRoxUser;

    }

    public int getPlanTimeoutSecs()
    {

        return mPlanTimeoutSecs;

    }


    public int getNativeCallTimeoutSecs()
    {

        return mNativeCallTimeoutSecs;

    }


    public SubplanPrompt[] getSubplanPrompts()
    {

        return mSubplanPrompts;

    }


    public ExecutionPlanID getPlanID()
    {

        // Returns null when the plan or its top-level plan is missing; getPlanParameters has no
        // such guard.
        return ((mPlan != null) && (mPlan.getTopLevelPlan() != null))
            ? mPlan.getTopLevelPlan().getID()
            : null;

    }

    public String getDefaultUserToRunAs()
    {

        return mDefaultUserToRunAs;
    }


    public PromptParamList getPlanParameters()
    {

        // Throws NullPointerException if the compiled plan or its top-level plan is null; validate
        // reaches this only after confirming mPlan is set.
        return getCompiledPlan().getTopLevelPlan().getParams();

    }

    public VariableSettingsHolder getPlanParameterValues()
    {

        return mSpecifiedPlanParams;

    }

    public boolean getDetailedPreflight()
    {

        return mDetailedPreflight;

    }

    public void setDetailedPreflight(boolean inDetailedPreflight)
    {

        mDetailedPreflight = inDetailedPreflight;

    }

    public int getPlanThrottle()
    {

        return mPlanThrottle;

    }


    /**
     * No range check here; a value below 1 is caught only by validate.
     */
    public void setPlanThrottle(int inPlanThrottle)
    {

        mPlanThrottle = inPlanThrottle;

    }

    public void setRunLevel(RunLevel inRunLevel)
    {
        mRunLevel = inRunLevel;
    }

    public void setRoxUser(UserID inRoxUser)
    {
        mRoxUser = inRoxUser;
    }

    public void setPlanTimeoutSecs(int inPlanTimeoutSecs)
    {
        mPlanTimeoutSecs = inPlanTimeoutSecs;
    }

    public void setNativeCallTimeoutSecs(int inNativeCallTimeoutSecs)
    {
        mNativeCallTimeoutSecs = inNativeCallTimeoutSecs;
    }

    public void setSubplanPrompts(SubplanPrompt[] inPrompts)
    {
        mSubplanPrompts = inPrompts;
    }

    public void setDefaultUserToRunAs(String inUser)
    {
        mDefaultUserToRunAs = inUser;
    }

    public void setPlanParameterValues(VariableSettingsHolder inArgs)
    {
        mSpecifiedPlanParams = inArgs;
    }

    public String toString()
    {

        StringBuffer sb = new StringBuffer(1024);

        // Plan parameter values, throttle, run-as user and preflight flag are not included in this
        // text.
        sb.append("CompiledPlan: ")
            .append(mPlan);
        
        sb.append("mRunLevel: ")
            .append(mRunLevel)
            .append(", ");

        if(mRoxUser != null)
        {
            sb.append("RoxUser: ").append(mRoxUser.toString()).append(", ");
        }

        sb.append("PlanTimeout: ")
            .append(mPlanTimeoutSecs)
            .append(" ");
        
        sb.append("ExecNativeTimeout: ")
            .append(mNativeCallTimeoutSecs)
            .append(" ");

        sb.append("SubplanPrompts [")
            .append(Util.getStringFromArray(mSubplanPrompts, ","))
            .append("] }");

        return sb.toString();
    }
}
