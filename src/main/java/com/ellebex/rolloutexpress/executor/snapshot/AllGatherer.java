/*
 * Bundles three delegates: a prepare-step gatherer, a snapshot-set capture gatherer and a
 * cleanup-step gatherer. MultiGatherer forwards every snapshot call to them in that order. Callers
 * run the snapshot through this object, then read each delegate's collected contexts through the
 * getters.
 */
package com.ellebex.rolloutexpress.executor.snapshot;

/**
 * This snapshot gatherer operates on three gatherers: prepare, cleanup,
 * and capture.  It delegates snapshot calls to the individual gatherers.
 *
 */
public class AllGatherer extends MultiGatherer {

    private StepGatherer mPrepare = new PrepareStepGatherer();
    private SnapshotSetGatherer mCapture = new SnapshotSetGatherer();
    private StepGatherer mCleanup = new CleanupStepGatherer();

    /**
     * Holds the same instances as the three fields, so the getters see the calls forwarded through
     * getGatherers.
     */
    private SnapshotItemGatherer[] mGatherers =
        new SnapshotItemGatherer[] {mPrepare, mCapture, mCleanup};

    public AllGatherer() {
    }

    //=========================================================================
    // Implementation of abstract methods
    //=========================================================================
    
    @Override
	protected SnapshotItemGatherer[] getGatherers() {
        return mGatherers;
    }

    public String getName() {
        return "Prepare, Capture and Cleanup";
    }

    /**
     * Returns true so capture steps reach this gatherer, which passes them on to all three
     * delegates.
     */
    public boolean handleCaptures() {
        return true;
    }

    //=========================================================================
    // Other Public Methods
    //=========================================================================
    
    public SnapshotStepsContext getPrepareContext() {
        return mPrepare.getRootContext();
    }

    public SnapshotStepsContext getCleanupContext() {
        return mCleanup.getRootContext();
    }

    public SnapshotCaptureContext[] getCaptureContext() {
        return mCapture.getContexts();
    }

}
