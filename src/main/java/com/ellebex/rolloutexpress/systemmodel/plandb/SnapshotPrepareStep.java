package com.ellebex.rolloutexpress.systemmodel.plandb;

/**
 * Interface to represent an execution step that records the current state of
 * a set of installation locations and directories. This can be captured for
 * verification and rollback purposes.
 */
public interface SnapshotPrepareStep extends ComponentStep {
}
