package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.StepInfo;

/**
 * An interface to be used for accessing step information in objects.
 *
 *
 */
public interface StepInterface {
    public void setStepID(StepID inStepID);
    public StepID getStepID();
    /**
     * StepBean returns -1 here when no step information is available.
     */
    public int getStepType();
    public StepInfo getStepInfo();
}
