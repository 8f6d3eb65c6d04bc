package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;

/**
 * This interface represents the basic attributes required to describe a
 * {@link SummaryExecutionPlan}.  It can be used with ID/Value maps.
 * Basically, it out-of-the-box-enabled certain methods such as
 * {@link ValueFilterBean}.
 *
 *
 */
public interface ExecutionPlanInterface {

    /**
     * Returns an instance of the actual executionPlan represented
     * by this bean.
     *
     * @return the executionPlan represented by this bean.
     */
    public SummaryExecutionPlan getExecutionPlan();
     /**
     * Sets the id of the executionPlan represented by this bean.
     *
     * @param inExecutionPlanID the executionPlan id.
     * @throws NullPointerException if inExecutionPlanID is <code>null</code>.
     */
    public void    setExecutionPlanID(ExecutionPlanID inExecutionPlanID);


    /**
     * Gets the id of the execution plan represented by this bean. In ExecutionPlanBean it is null
     * until an id is set or taken from a plan, and a failed lookup keeps it.
     */
    public ExecutionPlanID getExecutionPlanID();
}
