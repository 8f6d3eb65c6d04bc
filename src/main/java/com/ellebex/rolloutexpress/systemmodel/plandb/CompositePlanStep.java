package com.ellebex.rolloutexpress.systemmodel.plandb;

/**
 * Marker interface for composite plan steps.
 */
public interface CompositePlanStep {}
