package com.ellebex.rolloutexpress.migrate.node;

/**
 * Constraint which specifies a step should ONLY run on specific platforms.  Platforms
 * are added to this constraint before it is used.
 */
public class IncludePlatformStepConstraint extends PlatformStepConstraint {

    /**
     * Will return true if the current platform matches any of the
     * specified platforms.
     */
    public boolean shouldRunStep(NodeUpgradeContext ctx) {
	// Returns whether the current platform is among those added to this constraint.
	return currentPlatform();
    }
}
