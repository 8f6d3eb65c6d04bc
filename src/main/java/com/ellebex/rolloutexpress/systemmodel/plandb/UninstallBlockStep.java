package com.ellebex.rolloutexpress.systemmodel.plandb;

/**
 * An "UninstallBlockStep" is a marker interface for steps that
 * are allowed to appear in an "uninstall" block.
 */
public interface UninstallBlockStep {
} // interface UninstallBlockStep
