/*
 * Holds the execution context for one snapshot block's steps: the steps, the block, the step
 * arguments, the installed component and the target. It also holds a caller resolved once from the
 * target at construction. Child contexts can be attached for nested blocks, so the instances form
 * a tree.
 */
package com.ellebex.rolloutexpress.executor.snapshot;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SnapshotBlock;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.util.Util;

import java.util.Vector;

/**
 * This context provides all the necessary execution context for
 * a set of steps to be done in a snapshot.
 */
public class SnapshotStepsContext {
    public SnapshotStepsContext(ExecStep[] inSteps,
                                SnapshotBlock inSnap,
                                VariableSettingsSource inStepArgs,
                                InstalledTarget inInstalledTarget,
                                InstalledComponent inIComp) {
        mSteps = inSteps;
        mBlock = inSnap;
        mStepArgs = inStepArgs;
        mIComp = inIComp;
        // The caller lookup below reads mBlock and mIComp through getters and calls through
        // mInstalledTarget, so all of these must be assigned before it runs.
        mInstalledTarget = inInstalledTarget;

        // get the caller from the instComp and the target.
        mCaller = mInstalledTarget.getCallerForMember(getBlock(),
                                                      getIComp());
    }

    public ExecStep[] getSteps() {
        return mSteps;
    }
    public InstalledComponent getIComp() {
        return mIComp;
    }
    public InstalledTarget getITarget() { return mInstalledTarget;}
    public SnapshotBlock getBlock() {
        return mBlock;
    }
    public VariableSettingsSource getStepArgs() {
        return mStepArgs;
    }
    /**
     * Children are kept in the order they are attached, and getChildren returns them in that same
     * order.
     */
    public void addChild(SnapshotStepsContext child) {
        mChildren.add(child);
    }
    public SnapshotStepsContext[] getChildren() {
        // Returns a freshly built array on each call, so changing the returned array does not
        // alter the stored children.
        return (SnapshotStepsContext[]) mChildren.toArray(new SnapshotStepsContext[mChildren.size()]);
    }
    public Caller getCaller() { return mCaller;}

    /**
     * Dereferences the block, the component, the step arguments and the steps, so a context built
     * with any of them null fails here.
     */
    public String toString() {
        return "StepContext:" + mBlock.getName() +
            ":Comp:" + mIComp.getInstallPath() +
            ":" + Util.getStringFromArray(mStepArgs.getVarNames(), ",") +
            ":steps:" + Util.getStringFromArray(mSteps, ",");
    }

    private Vector mChildren = new Vector();
    private ExecStep[] mSteps;
    private SnapshotBlock mBlock;
    private VariableSettingsSource mStepArgs;
    private InstalledComponent mIComp;
    private InstalledTarget mInstalledTarget;
    private Caller mCaller;
}
