/*
 * Picks out the prepare steps of a snapshot block for the StepGatherer base class to process, and
 * reports its name as "Prepare".
 */
package com.ellebex.rolloutexpress.executor.snapshot;

import com.ellebex.rolloutexpress.systemmodel.componentdb.SnapshotBlock;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;

/**
 * This snapshot gatherer operates on prepare steps.
 *
 */
public class PrepareStepGatherer extends StepGatherer {

    public PrepareStepGatherer() {
    }
    
    //=========================================================================
    // Implementation of abstract methods
    //=========================================================================
    
    protected ExecStep[] getInterestingSteps(SnapshotBlock inBlock) {
        // Differs from CleanupStepGatherer only here and in getName; that class returns the
        // block's cleanup steps instead.
        return inBlock.getPrepareSteps();
    }

    public String getName() {
        return "Prepare";
    }

}
