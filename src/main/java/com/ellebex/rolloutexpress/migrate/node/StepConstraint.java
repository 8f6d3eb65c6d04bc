/*
 * Decides, for a given upgrade context, whether an upgrade step should run.
 */
package com.ellebex.rolloutexpress.migrate.node;

public interface StepConstraint {
  public boolean shouldRunStep(NodeUpgradeContext ctx);
}
