package com.ellebex.rolloutexpress.executor.snapshot;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SnapshotBlock;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureFileStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureResourceStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.util.logger.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Gathers all snapshot information into Snapshot Sets
 */

public class SnapshotSetGatherer implements SnapshotItemGatherer {
    /**
     * Called to start a new snapshot block
     */
    public void startSnapshot(SnapshotBlock inSnap,
                              VariableSettingsSource inStepArgs,
                              InstalledComponent inIComp,
                              InstalledTarget inInstalledRetarget)
        throws PlanExecutionException {

        // save the enclosing set
        if (mCurrentSet != null) {
            // Saves the enclosing set so endSnapshot can restore it for the rest of the outer
            // block.
            mSnapshotSetStack.push(mCurrentSet);
        }

        // first, we need a SnapshotSet.  This will either come from
        // a previous one 'in this physical host' or is a new set
        if (mTopLevelInstalledCompID == null) {
            // The first block's component owns every set this gatherer creates, including sets for
            // other hosts reached by nested blocks.
            mTopLevelInstalledCompID = inIComp.getID();
        }

        // Only one set exists per physical host. A later block on an already seen host reuses that
        // set, so its captures merge into it.
        SnapshotCaptureContext ctx = findContextForPhysicalHost(inIComp);

        if (ctx == null) {
            // The context takes the name and retarget of the first block that reached this host.
            mCurrentSet = new SnapshotSet(mTopLevelInstalledCompID);
            ctx = new SnapshotCaptureContext(mCurrentSet, inInstalledRetarget,
                                             inSnap.getName());
            // and assign this set to this physical host.
            addContext(inIComp, ctx);
        } else {
            mCurrentSet = ctx.getSnapshotSet();
        }
    }

    /**
     * Called when a snapshot block is done.
     */
    public void endSnapshot() {
        // if there is someone on the stack, use it.
        if (!mSnapshotSetStack.isEmpty()) {
            // When the stack is empty, the outermost block has ended and mCurrentSet is left as it
            // is.
            mCurrentSet = (SnapshotSet) mSnapshotSetStack.pop();
        }
    }

    /*
     * returns true if this gatherer does anything with captures.
     */
    public boolean handleCaptures() {
        return true;
    }

    /**
     * Handler for file steps
     */
    public void handleFile(CaptureFileStep inStep, MachineInfo inMI)
        throws PlanExecutionException {

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("handling file " + inStep.toString(), this);
        }

        // startSnapshot must run first; before that mCurrentSet is null.
        mCurrentSet.addFileStep(inStep, inMI);
    }

    /**
     * Handler for plain resources.
     */
    public void handlePlainResource(CaptureResourceStep inStep,
                                    ResourceDefinition inGeneratedRDef)
        throws PlanExecutionException {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("handling plainRsrc: " + inStep.toString(), this);
        }
        mCurrentSet.addResourceStep(inStep, inGeneratedRDef);
    }

    public String getName() {
        return "Resource";
    }

    /**
     * Contexts are returned in the order their hosts were first seen.
     */
    public SnapshotCaptureContext[] getContexts() {
        return (SnapshotCaptureContext[])
            mContextList.toArray(new SnapshotCaptureContext[mContextList.size()]);
    }


    private void addContext(InstalledComponent inInstComp,
                            SnapshotCaptureContext context)
        throws PlanExecutionException {
        // The list keeps first-seen order for getContexts, and the map gives lookup by host; both
        // are updated together.
        mContextList.addLast(context);

        mHostContextMap.put(translateInstCompToHost(inInstComp), context);
    }

    private HostID translateInstCompToHost(InstalledComponent inInstComp)
        throws PlanExecutionException {
        // get the physical host id

        try {
            // The host is resolved through the target's summary view. RPC and persistence failures
            // are rethrown as PlanExecutionException.
            return inInstComp.getTargetID().getByIDQuery().
                selectSummaryView().getPhysicalHostID();
        } catch (RPCException e) {
            throw new PlanExecutionException(e);
        } catch (PersistenceManagerException e) {
            throw new PlanExecutionException(e);
        }
    }

    private SnapshotCaptureContext findContextForPhysicalHost(InstalledComponent
                                                             inComp)
        throws PlanExecutionException {

        return (SnapshotCaptureContext)
            mHostContextMap.get(translateInstCompToHost(inComp));
    }

    private transient SnapshotSet mCurrentSet = null;

    // A mapping of Host IDs to sets.  A single host only gets one set.
    private transient HashMap mHostContextMap = new HashMap();

    // for handling recursive snapshots.
    private transient Stack mSnapshotSetStack = new Stack();

    private transient InstalledComponentID mTopLevelInstalledCompID = null;

    // this is a list of the contexts we return.
    private LinkedList mContextList = new LinkedList();
}
