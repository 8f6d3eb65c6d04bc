package com.ellebex.rolloutexpress.migrate.node;

/**
 * Constraint which will cause a step to run on all platforms EXCEPT
 * for those which have been added to this constraint.
 */
public class ExcludePlatformStepConstraint extends PlatformStepConstraint {

    /**
     * Will run the step if the current platform does not match any
     * of the specified platforms.
     */
    public boolean shouldRunStep(NodeUpgradeContext ctx) {
	// This is the exact negation of IncludePlatformStepConstraint for the same list of added
	// platforms.
	return !currentPlatform();
    }
}
