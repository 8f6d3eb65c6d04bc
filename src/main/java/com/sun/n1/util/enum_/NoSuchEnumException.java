package com.sun.n1.util.enum_;

import com.ellebex.util.message.MessageManager;

/**
 * Signals that the attempt to find a specific enum by string or
 * integer value failed.
 *
 */
public class NoSuchEnumException extends IllegalArgumentException
{
	/**
	 * Construct this exception from a string value for this enum.
	 */
	public NoSuchEnumException(String stringValue)
	{
		// The message is resolved through MessageManager with the unmatched value as its only
		// argument.
		super(MessageManager.messageAsString(MSG_NO_SUCH_ENUM, new Object[]{stringValue}));
	}

	/**
	 * Construct this exception from an integer value for this enum.
	 */
	public NoSuchEnumException(int intValue)
	{
		// Integer values are reported as their decimal string, so both constructors share one
		// message key.
		this(String.valueOf(intValue));
	}
	
	/*
	 * ROX message constants
	 */
	public static final String MSG_NO_SUCH_ENUM = "util.enum.NO_SUCH_ENUM";
}
