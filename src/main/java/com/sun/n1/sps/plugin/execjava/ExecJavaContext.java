package com.sun.n1.sps.plugin.execjava;

import com.sun.n1.util.vars.VariableSettingsSource;

/**
 * This class defines the context in which an Java-based plugin executes.
 */
public interface ExecJavaContext
{
  /**
   * Returns the variable settings active in this plugin context
   */
  public VariableSettingsSource getVariableSettings();


  /**
   * Throws an exception if the plugin has exceeded its execution timeout.
   * This method should be checked in all logical loops in the implementation
   * to prevent infinite loops/hangs.
   */
  public void checkTimeout() throws ExecutionTimeoutException;
}
