package com.sun.n1.sps.plugin.execjava;

import java.io.PrintStream;

/**
 * This class defines the context in which a real execjava node executes.
 */
public interface ActualExecJavaContext
  extends ExecJavaContext
{
  /**
   * Output streams for info and error messages during a real execution.
   */
  public PrintStream getInfoStream();
  public PrintStream getErrorStream();
}
