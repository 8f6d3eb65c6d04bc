/*
 * Lets a step run only when the context's source version is strictly lower than the given version
 * under VersionComparator. An equal version does not run.
 */
package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.node.bootstrap.VersionComparator;

public class SourceVersionLessThanConstraint implements StepConstraint {
  private String mVersion;

  public SourceVersionLessThanConstraint(String inVersion) {
    mVersion = inVersion;
  }

  public boolean shouldRunStep(NodeUpgradeContext ctx) {
    return VersionComparator.INSTANCE.compareVersion(ctx.getSourceVersion(), mVersion) < 0;
  }
}
