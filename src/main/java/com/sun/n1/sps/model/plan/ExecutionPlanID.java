package com.sun.n1.sps.model.plan;

import com.sun.n1.sps.model.ObjectID;

/**
 * Identifies a uniquely identified ExecutionPlan.
 *
 * @see ExecutionPlan
 */
public interface ExecutionPlanID
    extends ObjectID {  }
