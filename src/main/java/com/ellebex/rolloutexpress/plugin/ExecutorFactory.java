package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;

/**
 * <p>An interface implemented by the user which returns a new {@link Executor}.</p>
 *
 * @see Executor
 */
public interface ExecutorFactory {
	
	/**
	 * This method is called when the user step is executed on the agent in preflight.
	 */
	public Executor getPreflightExecutor(PreflightAgentContext inPreflightContext);
	
	/**
	 * This method is called when the user step is actually executed on the agent.
	 */
	public Executor getActualExecutor(ActualAgentContext inActualContext);
	
	/**
	 * Returns the parameters of this executor.
	 */
	public PromptParamList getParams();
}
