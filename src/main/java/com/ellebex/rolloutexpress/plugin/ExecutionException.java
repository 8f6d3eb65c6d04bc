package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.Severity;

/**
 * Thrown by plug-in executors to halt the execution of a plug-in.
 */
public class ExecutionException extends CommandExecutionErrorException {
	
	/** 
	 * this exception object has its own severity level unlike the rest of the CommandExecutionErrorException. 
	 */
	private Severity mSeverity = Severity.ERROR;
	
	/** 
	 * whether the nested cause was an interrupt
	 */
	private boolean mNestedInterrupted = false;


	/**
	 * Constructor. Use this when you have no internal exception.
	 */
	public ExecutionException(PluginMessage inMessage) {
		super(getROXMessage(inMessage));
	}


	/**
	 * Constructor. Use this when you have no internal exception, and want to override the default severity.
	 */
	public ExecutionException(PluginMessage inMessage, Severity inSeverity) {
		super(getROXMessage(inMessage));
		this.mSeverity = inSeverity;
	}


	/**
	 * Constructor. Use this when you have an internal exception.
	 */
	public ExecutionException(PluginMessage inMessage, Throwable inThrowable) {
		super(getROXMessage(inMessage), inThrowable);
	}


	/**
	 * Constructor. Use this when you have an internal exception, and want to override the default severity.
	 */
	public ExecutionException(PluginMessage inMessage, Throwable inThrowable, Severity inSeverity) {
		// Severity is set after the delegated constructor, replacing the ERROR default.
		this(inMessage, inThrowable);
		this.mSeverity = inSeverity;
	}


	/**
	 * Converts an exception of the execjava plug-in API to this type.
	 */
	ExecutionException(com.sun.n1.sps.plugin.execjava.ExecutionException inCause) {
		// Severity is taken from the API exception instead of the ERROR default. Only the direct
		// cause of inCause is examined for an interrupt.
		super(new ROXMessage("cmd.MSG_EJAVA_ERROR"), inCause, WRAPPING_MODE_PASS_THROUGH);
		this.mSeverity = (Severity) inCause.getSeverity();
		// attempt to find nested cause
		Throwable nested = inCause.getCause();
		if (nested != null && isInterruptedException(nested)) {
			this.mNestedInterrupted = true;
		}
	}


	/**
	 * Returns the severity of this exception.
	 */
	public Severity getSeverity() {
		return this.mSeverity;
	}


	/**
	 * Indicates whether this exception or its nested cause was caused by an interrupt.
	 */
	public boolean getIsInterrupted() {
		// True if the base class reports an interrupt or if the cause of the converted API
		// exception was one.
		return super.getIsInterrupted() || this.mNestedInterrupted;
	}


	/**
	 * Package constructor for use by subclasses
	 * @param msg
	 */
	ExecutionException(ROXMessage msg) {
		super(msg);
	}
	
	/**
	 * Constructor for use by subclasses.
	 */
	protected ExecutionException() {
		super();
	}
	
	/**
	 * Every plug-in message is shown under cmd.MSG_EJAVA_ERROR with its toString() text. A null
	 * message throws NullPointerException.
	 */
	private static ROXMessage getROXMessage(PluginMessage inMsg) {
		return new ROXMessage("cmd.MSG_EJAVA_ERROR", inMsg.toString());
	}
}
