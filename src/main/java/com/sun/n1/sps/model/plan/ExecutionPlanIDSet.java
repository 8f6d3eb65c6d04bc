package com.sun.n1.sps.model.plan;

import com.sun.n1.util.collections.TypedSet;

/**
 * An interface that represents a set of ExecutionPlanIDs.
 *
 * @see com.sun.n1.sps.model.plan.ExecutionPlan
 */
public interface ExecutionPlanIDSet
    extends TypedSet
{
    /**
     * Converts the set of ExecutionPlanIDs to an ExecutionPlanID array.
     *
     * @return An Array based representation of the Set.
     */
    public ExecutionPlanID[] toIDArray();
}
