package com.sun.n1.sps.plugin.execjava;

/**
 * This class defines the context in which a preflight execjava node executes.
 */
public interface PreflightExecJavaContext
  extends ExecJavaContext
{
}
