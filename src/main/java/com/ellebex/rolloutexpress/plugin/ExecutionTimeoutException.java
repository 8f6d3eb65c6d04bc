package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Signals that a java step did not terminate within the given timeout.
 * @see ExecutionException
 */
public class ExecutionTimeoutException extends ExecutionException {
	
	public ExecutionTimeoutException(long timeout) {
		// The timeout appears in decimal form in the message; severity stays ERROR.
		super(new ROXMessage("cmd.ERR_EJAVA_TIMEOUT", String.valueOf(timeout)));
	}
	
	private ExecutionTimeoutException() { super(); }
	
}
