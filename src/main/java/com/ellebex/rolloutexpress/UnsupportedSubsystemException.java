package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * <code>UnsupportedSubsystemException</code> is thrown whenever a
 *              request is made to a subsystem that doesn't support it.
 */
public class UnsupportedSubsystemException extends EllebexException 
{
	//
	// Constructors
	//
	
	/**
	 * Create a new Exception.
	 *
	 * @param inMessage the message describing the exception.
	 */
	public UnsupportedSubsystemException(ROXMessage inMessage) {
		super(inMessage);
	}
	
	/**
	 * Create a new Exception.
	 *
	 * @param inMessage the message describing the exception.
	 * @param inT the Exception that was the cause of this Exception, 
	 *	or null if this Exception does not result from any other Exception.
	 */
	public UnsupportedSubsystemException(ROXMessage inMessage, Throwable inT) {
		super(inMessage, inT);
	}
	
	/**
	 * This constructor takes only a cause, with no message of its own.
	 */
	public UnsupportedSubsystemException(Throwable inT) {
		super(inT);
	}

	/**
	 * This constructor takes a plain string message instead of an ROXMessage, and no cause.
	 */
	public UnsupportedSubsystemException(String inMessage) {
		super(inMessage);
	}

	/**
	 * Create a new Exception.
	 *
	 * @param inMessage the String message describing the exception.
	 * @param inT the Exception that was the cause of this Exception,
	 *	or null if this Exception does not result from any other Exception.
	 */
	public UnsupportedSubsystemException(String inMessage, Throwable inT) {
		super(inMessage, inT);
	}
}
