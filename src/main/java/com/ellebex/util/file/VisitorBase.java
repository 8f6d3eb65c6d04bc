package com.ellebex.util.file;

import com.ellebex.util.logger.Logger;

import java.io.File;

/**
 * <code>VisitorBase</code> is a set of default Visitor behaviors that can
 * be used as base classes for <code>Visitor</code> implementations.
 *
 */

public abstract class VisitorBase implements Visitor {

  /**
   * The default is to never prune
   */
  public boolean shouldPrune(File file, int depth) {
    return false;
  }

  /**
   * This only logs a warning and never throws.
   */
  public void cannotRecurse(File directory, int depth) {
    if (Logger.isWarnEnabled(this)) {
      Logger.warn(PackageInfo.createNoRecurse(directory), this);
    }
  }

}
