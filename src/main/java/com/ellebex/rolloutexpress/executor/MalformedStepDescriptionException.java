/*
 * Plan execution failure for a malformed step description, built from a message, a cause, or both,
 * each passed unchanged to PlanExecutionException.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class MalformedStepDescriptionException extends PlanExecutionException {

	public MalformedStepDescriptionException(ROXMessage inMessage) {
		super(inMessage);
	}

	public MalformedStepDescriptionException(ROXMessage inMessage, Throwable inThrowable) {
		super(inMessage, inThrowable);
	}

	public MalformedStepDescriptionException(Throwable inThrowable) {
		super(inThrowable);
	}
}
