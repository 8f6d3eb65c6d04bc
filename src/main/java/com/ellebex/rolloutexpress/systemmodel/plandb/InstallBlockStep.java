package com.ellebex.rolloutexpress.systemmodel.plandb;

/**
 * Marker interface for any step that can "run in" (rather than "call")
 * an install block.
 *
 */
public interface InstallBlockStep {

}
