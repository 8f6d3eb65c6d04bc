/*
 * Keeps a step ID and its StepInfo, loading the info from the plan subsystem only when it is first
 * needed. Changing to a different ID drops the cached info, so the next getStepInfo loads it
 * again. A failed load logs the error, marks the bean invalid and leaves the info null.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.StepInfo;

/**
 * A StepBean is a Bean implementation of a step, meant for purely in memory
 * use.
 *
 *
 */
public class StepBean extends ParentBean implements StepInterface {
    
    private StepID mStepID;
    private StepInfo mStepInfo;

    public StepBean() {
        //empty
    }

    /**
     * The step info must be non-null; it is used as is and marked valid, with no lookup.
     */
    public StepBean(StepInfo inStepInfo) {
        mStepInfo = inStepInfo;
        mStepID = inStepInfo.getStepID();
        setIsValid(true);
    }

    public StepBean(Application inApplication) {
        super(inApplication);
    }

    public void setStepID(StepID inStepID) {
        setStepID(inStepID, null);
    }


    public void setStepID(StepID inStepID, Application inApplication) {
        if (null == inStepID) {
            throw new NullPointerException();
        }

        // Setting the same ID again keeps the cached info and avoids a new lookup.
        if ((mStepID == null) || !inStepID.equals(mStepID)) {
            mStepID = inStepID;
            mStepInfo = null;
        }
    }


    public StepID getStepID() {
        return mStepID;
    }


    /**
     * Returns -1 when the step info can't be obtained.
     */
    public int getStepType() {
        StepInfo stepInfo = getStepInfo();

        if (null == stepInfo) {
            return -1;
        }

        return stepInfo.getStepType();
    }


    public StepInfo getStepInfo() {
        // Each call retries the load while the info stays null, including after a failed load.
        if (null == mStepInfo) {
            doLookup();
        }

        return mStepInfo;
    }


    private void lookupStep(Application inApplication) {
        try {
            setApp(inApplication);
            mStepInfo = getApp().getPlanSubsystem().getStepInfoForStepID(mStepID);
            setIsValid(true);
        } catch (Exception e) {
            logError(e);
            setIsValid(false);
            mStepInfo = null;
        }
    }


    public void doLookup() {
        lookupStep(null);
    }
}
