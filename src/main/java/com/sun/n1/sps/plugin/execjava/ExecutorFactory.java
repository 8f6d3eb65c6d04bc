/*
 * Builds an Executor for either an actual run or a preflight check, each with its matching
 * context, and exposes parameter settings.
 */
package com.sun.n1.sps.plugin.execjava;

import com.sun.n1.sps.plugin.AgentContext;
import com.sun.n1.util.vars.VariableSettingsSource;

public interface ExecutorFactory {

  public Executor getActualExecutor(AgentContext inAgentContext, ActualExecJavaContext inExecContext);

  public Executor getPreflightExecutor(AgentContext inAgentContext, PreflightExecJavaContext inExecContext);

  public VariableSettingsSource getParams();
}
