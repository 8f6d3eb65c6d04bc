package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;

/**
 * Exception to indicate the version range is not valid.
 *
 */
public class InvalidVersionRangeException
	extends QueryException
{
	/**
	 * The only public constructor; a message is always required.
	 */
	public InvalidVersionRangeException(ROXMessage inMessage)
	{
		super(inMessage);
	}

	//hide the default constructor
	private InvalidVersionRangeException() {}
}
