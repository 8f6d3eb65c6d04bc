/*
 * Plan execution failure for an invalid step type, built from a message, a cause, or both, each
 * passed straight to PlanExecutionException.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class InvalidExecStepTypeException extends PlanExecutionException {

	public InvalidExecStepTypeException(ROXMessage inMessage) {
		super(inMessage);
	}

	public InvalidExecStepTypeException(ROXMessage inMessage, Throwable inThrowable) {
		super(inMessage, inThrowable);
	}

	public InvalidExecStepTypeException(Throwable inThrowable) {
		super(inThrowable);
	}
}
