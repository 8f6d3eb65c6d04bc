package com.ellebex.rolloutexpress.migrate.node;

/**
 * One of the constraints which control whether or not a
 * {@link NodeUpgradeStep} is executed or not.  This constraint lets
 * a step run only when the application being upgraded is an LD.
 */
public class LDStepConstraint implements StepConstraint {

    /**
     * This is the single shared instance. The private constructor prevents others.
     */
    public static final LDStepConstraint INSTANCE = new LDStepConstraint();

    private LDStepConstraint() {}

    /**
     * Indicate whether the step should run based on the current
     * upgrade context.
     *
     * @param ctx The context available during execution of the upgrade.
     *
     * @return <code>true</code> iff the application being upgraded is an LD.
     */
    public boolean shouldRunStep(NodeUpgradeContext ctx) {
        // This depends only on whether the application is an LD. Platform restrictions are
        // combined separately through StepConstraintBuilder.
        return ctx.isAppLD();
    }
}
