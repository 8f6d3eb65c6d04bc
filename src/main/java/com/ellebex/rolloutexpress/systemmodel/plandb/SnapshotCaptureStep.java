package com.ellebex.rolloutexpress.systemmodel.plandb;

/**
 * Interface to represent an execution step that captures the state of one (or
 * more) installation locations or directories.
 */
public interface SnapshotCaptureStep {
}
