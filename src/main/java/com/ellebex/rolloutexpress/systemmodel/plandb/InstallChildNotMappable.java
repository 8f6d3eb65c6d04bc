package com.ellebex.rolloutexpress.systemmodel.plandb;

/**
 * Marker interface for a ChildStep that can't be mapped within a
 * CombiningInstallStep.
 *
 */
public interface InstallChildNotMappable {
}
