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
 * Implementers of this interface gather up snapshot-related
 * information during the execution of the plan.
 *
 */
public interface SnapshotItemGatherer {

    /**
     * Returns the name of the gatherer.
     *
     * @return The name of the gatherer.
     */
    public String getName();
    
    /**
     * Returns whether this item gatherer cares about capture (resource)
     * steps.
     *
     * @return true if this item gatherer cares about capture file
     * steps and wants to handle them.  false if file steps should
     * not be passed to this gatherer.
     */
    public boolean handleCaptures();    
    
    /**
     * Called when a snapshot begins.
     *
     * @param inSnap the snapshot in question.
     * @param inStepArgs The step arguments to the snapshot step.
     * @param inIComp Installed component upon which the snapshot was taken.
     * @param inInstalledRetarget installed target of retarget step, null
     *        if part of capture or other steps.  If the snapshot step
     *        is a retargeting, this is the installed target that is
     *        being retargeted.
     */
    public void startSnapshot(SnapshotBlock inSnap,
                              VariableSettingsSource inStepArgs,
                              InstalledComponent inIComp,
                              InstalledTarget inInstalledRetarget) throws PlanExecutionException;

    /**
     * Invoked when the snapshot has been successfully (or unsuccessfully)
     * taken.
     */
    public void endSnapshot();

    
    /**
     * Handle a capture file step.
     *
     * @param inStep Step.
     * @param inMI machine of target resource that was captured.
     */
    public void handleFile(CaptureFileStep inStep, MachineInfo inMI)
        throws PlanExecutionException;

    /**
     * Handle a capture resource step.
     *
     * @param inStep Step being captured.
     * @param inGeneratedRDef the currently in-use definition for the resource.
     */
    public void handlePlainResource(CaptureResourceStep inStep,
                                    ResourceDefinition inGeneratedRDef)
        throws PlanExecutionException;
}
