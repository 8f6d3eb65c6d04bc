/*
 * Holds a single progress value set by callers; its lookup step does nothing, so no data is ever
 * fetched.
 */
package com.ellebex.rolloutexpress.event.query.bean;

/**
 * A Bean used for setting progress.
 */
public class ProgressBean extends ParentBean
    implements ProgressInterface
{
    private double mProgress;

    public void setProgress(double inProgress) {
        mProgress = inProgress;
        lookupProgress();
    }

    private void lookupProgress() {
        // do nothing
    }

    public double getProgress() {
        return mProgress;
    }

    public void doLookup() {
        lookupProgress();
    }
}
