/*
 * Keeps a target ID and a lazily loaded Target, fetched through the ID's by-ID query. Every
 * target, host or summary getter retries the load while no target is held. Any failure, including
 * a missing ID, logs the error, marks the bean invalid and leaves the target null, so those
 * getters return null.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.target.SummaryTarget;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;

/**
 * Parent bean for all targets
 *
 *
 */
public class TargetBean extends ParentBean implements TargetInterface {
    private TargetID mTargetID;
    private Target mTarget;

    public TargetBean() {
        super();
    }

    public TargetBean(Application inApplication) {
        super(inApplication);
    }

    public void setTargetID(TargetID inTargetID, Application inApplication) {
        if (null == inTargetID) {
            throw new NullPointerException();
        }

        // Always drops the held target, even for the same ID, so the next getter runs a fresh
        // query.
        mTargetID = inTargetID;
        mTarget = null;
    }

    public void setTargetID(TargetID inTargetID) {
        setTargetID(inTargetID, null);
    }

    public TargetID getTargetID() {
        return mTargetID;
    }

    public HostID getHostID() {
        if (null == mTarget) {
            lookupTarget(null);
        }

        if (null == mTarget) {
            return null;
        }

        // Reports the target's initial host, not any later one.
        return mTarget.getInitialHostID();
    }

    public SummaryHost getSummaryHost() {
        if (null == mTarget) {
            lookupTarget(null);
        }

        if (null == mTarget) {
            return null;
        }

        return mTarget.getInitialHost();
    }

    /**
     * Returns the full Target, typed as its summary.
     */
    public SummaryTarget getSummaryTarget() {
        if (null == mTarget) {
            lookupTarget(null);
        }

        return mTarget;
    }

    public void setTarget(Target inTarget, Application inApplication) {
        if (null == inTarget) {
            throw new NullPointerException();
        }

        mTarget = inTarget;
        // Takes the ID from the target itself, so the ID and the held target always match.
        mTargetID = inTarget.getID();
    }

    public void setTarget(Target inTarget) {
        setTarget(inTarget, null);
    }

    public Target getTarget() {
        if (null == mTarget) {
            lookupTarget(null);
        }

        return mTarget;
    }

    private void lookupTarget(Application inApplication) {
        try {
            setApp(inApplication);
            mTarget = mTargetID.getByIDQuery().select();
            setIsValid(true);
        } catch (Exception e) {
            logError(e);
            setIsValid(false);
            mTarget = null;
        }
    }

    public void doLookup() {
        lookupTarget(null);
    }
}
