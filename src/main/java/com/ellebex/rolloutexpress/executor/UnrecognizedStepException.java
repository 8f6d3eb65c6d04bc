/*
 * Signals a plan step that was not recognized, passing the step's order as the message argument.
 */
package com.ellebex.rolloutexpress.executor;

public class UnrecognizedStepException extends PlanExecutionException
{
	public UnrecognizedStepException(int order)
	{
		super("pe.UNRECOGNIZED_STEP", new Integer(order));
	}

	public UnrecognizedStepException(int order, Throwable t)
	{
		super("pe.UNRECOGNIZED_STEP", t, new Integer(order));
	}
}
