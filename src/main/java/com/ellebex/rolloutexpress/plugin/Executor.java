package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * <p>An implementation of {@link Executor} is returned by an {@link ExecutorFactory} and performs the work of a java step.</p>
 */
public interface Executor {
	
	/**
	 * @return the result of the execution; null for a void operation.
	 * @see ExecutorFactory#getActualExecutor(ActualAgentContext)
	 * @see ExecutorFactory#getPreflightExecutor(PreflightAgentContext)
	 */
	RPCSerializable execute() throws ExecutionException;
}
