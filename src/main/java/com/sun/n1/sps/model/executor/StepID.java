package com.sun.n1.sps.model.executor;

import com.sun.n1.sps.model.ObjectID;

/**
 * StepID uniquely identifies each Step in the Execution Plan (subplan or parent plan).
 *
 */
public interface StepID extends ObjectID {
}
