package com.ellebex.rolloutexpress.executor.snapshot;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SnapshotBlock;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureFileStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureResourceStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.util.logger.Logger;

import java.util.Stack;

/**
 * This abstract class provides a way to gather Steps instead of their contents.
 * it works by gathering up the steps for all nesting levels, and exposes
 * them as a tree of contexts rooted at the outermost snapshot.
 */
public abstract class StepGatherer implements SnapshotItemGatherer {

    /**
     * The subclass decides which of the block's steps each context carries.
     */
    protected abstract ExecStep[] getInterestingSteps(SnapshotBlock inSnap);

    public void handleFile(CaptureFileStep inStep, MachineInfo inMI)
        {}

    public void handlePlainResource(CaptureResourceStep inStep,
                                    ResourceDefinition inGeneratedRDef) {
    }

    /**
     * Returns false because handleFile and handlePlainResource do nothing in this class.
     */
    public boolean handleCaptures() {
        return false;
    }

    /**
     * Builds a fresh context on every call. Unlike SnapshotSetGatherer, blocks on the same host
     * are not merged.
     */
    protected SnapshotStepsContext getContext(SnapshotBlock inSnap,
                                              VariableSettingsSource inStepArgs,
                                              InstalledComponent inIComp,
                                              InstalledTarget inInstalledRetarget) {
        return new SnapshotStepsContext(getInterestingSteps(inSnap),
                                        inSnap, inStepArgs,
                                        inInstalledRetarget,
                                        inIComp);
    }
    public SnapshotStepsContext getRootContext() {
        return mRootContext;
    }


    public void startSnapshot(SnapshotBlock inSnap,
                              VariableSettingsSource inStepArgs,
                              InstalledComponent inIComp,
                              InstalledTarget inInstalledRetarget) {

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("handling overall snapshot: " + inSnap.getName(), this);
        }

        // always add a context.
        SnapshotStepsContext ctx = getContext(inSnap, inStepArgs, inIComp, inInstalledRetarget);

        Logger.debug("Created context:" + ctx, this);

        // The first block started becomes the root. A later outermost block started after the root
        // has ended is neither the root nor a child of anything.
        if (mRootContext == null) {
            mRootContext = ctx;
        }

        // push it on the top of the stack; it becomes a child of the
        // enclosing context when the block ends.
        mContexts.push(ctx);
    }

    /**
     * Calls must pair with startSnapshot; an unmatched call makes Stack.pop throw
     * EmptyStackException.
     */
    public void endSnapshot() {
        SnapshotStepsContext ctx = (SnapshotStepsContext) mContexts.pop();

        // A child is attached only when it ends, never when it starts. The root is never added as
        // anyone's child.
        if (!mContexts.isEmpty()) {
            SnapshotStepsContext parent = (SnapshotStepsContext) mContexts.peek();
            parent.addChild(ctx);
        }
    }

    private SnapshotStepsContext mRootContext;
    private transient Stack mContexts = new Stack();
}
