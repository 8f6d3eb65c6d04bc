/*
 * Lets a step run only when the upgrade context reports isAppRA; one shared instance is provided.
 */
package com.ellebex.rolloutexpress.migrate.node;

public class RAStepConstraint implements StepConstraint {
  public static final RAStepConstraint INSTANCE = new RAStepConstraint();

  private RAStepConstraint() {
  }

  public boolean shouldRunStep(NodeUpgradeContext ctx) {
    return ctx.isAppRA();
  }
}
