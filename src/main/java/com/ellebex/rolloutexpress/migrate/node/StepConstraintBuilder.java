/*
 * Combines constraints with a logical AND, so a step runs only if every added constraint agrees.
 * An empty builder always allows the step.
 */
package com.ellebex.rolloutexpress.migrate.node;

import java.util.LinkedList;
import java.util.List;

public class StepConstraintBuilder implements StepConstraint {
  private List mStepConstraints = new LinkedList();

  public StepConstraintBuilder() {
  }

  public StepConstraintBuilder add(StepConstraint inStepConstraint) {
    mStepConstraints.add(inStepConstraint);
    // Returns this so that add calls can be chained.
    return this;
  }

  public boolean shouldRunStep(NodeUpgradeContext ctx) {
    for(int x = 0; x < mStepConstraints.size(); x++) {
      StepConstraint stepConstraint = (StepConstraint)mStepConstraints.get(x);
      // Stops at the first refusal, so later constraints are not consulted.
      if(!stepConstraint.shouldRunStep(ctx)) {
        return false;
      }
    }

    return true;
  }
}
