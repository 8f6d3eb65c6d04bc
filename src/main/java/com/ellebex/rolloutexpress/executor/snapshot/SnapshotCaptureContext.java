/*
 * Holds the snapshot set, installed target and snapshot block name for one capture. The values are
 * set once in the constructor and then only read through getters. AllGatherer exposes an array of
 * these taken from its capture gatherer.
 */
package com.ellebex.rolloutexpress.executor.snapshot;

import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;

/**
 * The set of context information about the current snapshot context.
 *
 */
public class SnapshotCaptureContext  {

    private SnapshotSet mSnapshotSet;
    private InstalledTarget mInstalledTarget;
    private String mSnapshotBlockName;
    
    /**
     * Stores the given references as they are, without checking for null.
     */
    public SnapshotCaptureContext(SnapshotSet inSnapshotSet,
                                  InstalledTarget inInstalledTarget,
                                  String inSnapshotBlockName) {
        mSnapshotSet = inSnapshotSet;
        mInstalledTarget = inInstalledTarget;
        mSnapshotBlockName = inSnapshotBlockName;
    }

    public SnapshotSet getSnapshotSet() {
        return mSnapshotSet;
    }

    public InstalledTarget getInstalledTarget() {
        return mInstalledTarget;
    }

    public String getSnapshotBlockName() {
        return mSnapshotBlockName;
    }
}
