package com.ellebex.rolloutexpress.systemmodel.plandb;

/**
 * This is a purely abstract interface which simply defines a category
 * of steps.
 */
public interface SimplePlanStep {
}
