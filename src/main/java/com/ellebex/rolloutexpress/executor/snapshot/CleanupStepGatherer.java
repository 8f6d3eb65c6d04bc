/*
 * Picks out the cleanup steps of a snapshot block for the StepGatherer base class to process, and
 * reports its name as "Cleanup".
 */
package com.ellebex.rolloutexpress.executor.snapshot;

import com.ellebex.rolloutexpress.systemmodel.componentdb.SnapshotBlock;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;

/**
 * This snapshot gatherer operates on cleanup steps.
 *
 */
public class CleanupStepGatherer extends StepGatherer {

    public CleanupStepGatherer() {
    }
    
    //=========================================================================
    // Implementation of abstract methods
    //=========================================================================

    protected ExecStep[] getInterestingSteps(SnapshotBlock inBlock) {
        // Differs from PrepareStepGatherer only here and in getName; that class returns the
        // block's prepare steps instead.
        return inBlock.getCleanupSteps();
    }
    
    public String getName() {
        return "Cleanup";
    }

}
