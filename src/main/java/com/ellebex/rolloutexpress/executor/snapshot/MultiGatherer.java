package com.ellebex.rolloutexpress.executor.snapshot;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SnapshotBlock;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureFileStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureResourceStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;

/**
 * This abstract class dips to multiple gatherers.  Methods called on
 * it get passed down to its delegates.
 *
 */
public abstract class MultiGatherer implements SnapshotItemGatherer {
    
    /**
     * The loops call this on every iteration and index into the result. It should return the same
     * array each time.
     */
    protected abstract SnapshotItemGatherer[] getGatherers();

    //=========================================================================
    // Implementation of snapshot item gatherer interface 
    //=========================================================================

    public void startSnapshot(SnapshotBlock inSnap,
                              VariableSettingsSource inStepArgs,
                              InstalledComponent inIComp,
                              InstalledTarget inInstalledRetarget)
        throws PlanExecutionException {
        
        // Delegates are called in array order. If one throws PlanExecutionException, later
        // delegates are skipped and the exception propagates.
        for (int i = 0; i < getGatherers().length; i++) {
            getGatherers()[i].startSnapshot(inSnap, inStepArgs, inIComp,
                                            inInstalledRetarget);
        }        
    }
    
    /**
     * Handle a capture file step.
     *
     * @param inStep Step.
     * @param inMI machine of target resource that was captured.
     */
    public void handleFile(CaptureFileStep inStep, MachineInfo inMI)
        throws PlanExecutionException {
        
        // Every delegate gets the file step; its handleCaptures() value is not checked here.
        for (int i = 0; i < getGatherers().length; i++) {
            getGatherers()[i].handleFile(inStep, inMI);
        }        
    }

    /**
     * Handle a capture resource step.
     *
     * @param inStep Step being captured.
     * @param inGeneratedRDef the currently in-use definition for the resource.
     */
    public void handlePlainResource(CaptureResourceStep inStep,
                                    ResourceDefinition inGeneratedRDef)
        throws PlanExecutionException {

        // Every delegate gets the resource step regardless of handleCaptures(). A thrown exception
        // skips the remaining delegates.
        for (int i = 0; i < getGatherers().length; i++) {
            getGatherers()[i].handlePlainResource(inStep, inGeneratedRDef);
        }        
    }

    /**
     * Invoked when the snapshot has been successfully (or unsuccessfully)
     * taken.
     */
    public void endSnapshot() {
        
        // No checked exception is declared here. A runtime exception from one delegate still skips
        // the ones after it.
        for (int i = 0; i < getGatherers().length; i++) {
            getGatherers()[i].endSnapshot();
        }        
    }
}
