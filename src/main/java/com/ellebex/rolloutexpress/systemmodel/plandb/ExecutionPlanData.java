package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Representation of a data for complete Rollout Express execution plan.
 * An execution plan is a complex structure which describes an algorithm
 * to be executed by the Rollout Express engine in order to install
 * an application in a new environment. An execution plan must be installed
 * in a plugin, and references to components/plans will always reference
 * the components/plans in the same plugin.
 */
public interface ExecutionPlanData extends RPCSerializable {

    //---------------------------------------------------------------------
    //
    // Execution Plan Properties
    //
    //---------------------------------------------------------------------
    /**
     * Get the name of this execution plan. Names uniquely identify the plan
     * within a repository path.
     *
     * @return the name of this plan.
     */
    public String getName();


     /**
      * Get the description for this execution plan.
      *
      * @return the description of the plan.
      */
     public String getDescription();

    /**
     * Get the execution mode of this plan, specifying the sychronization
     * requirements for any steps comprising the plan.
     *
     * @return the mode
     */
    public ExecutionMode getExecutionMode();


    /**
     * All plans may have execution constraints related to the
     * environment complex which is being deployed to, in addition
     * to any requirements the plan might have.
     *
     * @return the name of the host set this plan may be executed upon,
     *         or null if there is no limitation
     */
    public String getLimitToHostSet();

    /**
     * Compound execution plans may define temporary values for variables
     * which can only be referenced within the users of this execution
     * plan.
     *
     * @return the local variables established by this plan.
     */
    public VariableSettingsSource getLocalVars();

    /**
     * Indicate whether this plan is composed of other execution plans, or is itself
     * a primitive execution plan.
     *
     * @return true if this plan is composed of ExecutionPlans; otherwise, false.
     */
    public boolean isCompositePlan();


    /**
     * Indicate whether this plan is composed of executable steps, all of which
     * are simple steps (have no composite child plans).
     *
     * @return true if this plan is composed of ExecuteableSteps, which have
     *         no ExecutionPlans; otherwise, false.
     */
    public boolean isSimplePlan();


    /**
     * Get the constituent execution steps which comprise this plan.
     *
     * @return an array of executable or execution plan steps.
     */
    ExecStep[] getExecSteps();


    /**
     *  Compare the values of only the "interesting" fields of this
     *  Execution plan to another execution plan to determine if their
     *  values are equal.  Uninteresting fields such as auditing information
     *  are ignored.
     */
    public boolean equalsPlanData(ExecutionPlanData otherPlan);
}
