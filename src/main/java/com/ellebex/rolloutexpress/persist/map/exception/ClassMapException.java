package com.ellebex.rolloutexpress.persist.map.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.logger.Logger;

/**
 * Thrown when there's a problem with a <code>ClassMap</code>.
 */
public class ClassMapException extends PersistenceManagerException
{
	
	/**
	 * Hidden so that every instance is built with a message.
	 */
	private ClassMapException() {}
	
	/**
	 * Constructs a new <code>ClassMapException</code> with the
	 * specified message.
	 *
	 * @param inMessage the message describing the exception that
	 * occurred.
	 */
	public ClassMapException(ROXMessage inMessage)
	{
		super(inMessage);

        // Every constructor logs the new exception at error level, so it is logged when created
        // even if a caller later catches it.
        if (Logger.isErrorEnabled(this))
		    Logger.error(this.toString(), this, this);
	}


	/**
	 * Constructs a new <code>ClassMapException</code> with the
	 * specified message and nested exception, using wrapping mode 1.
	 *
	 * @param inMessage the message describing the exception that
	 * occurred.
	 * @param nestedException the exception that
	 * just occurred.
	 */
	public ClassMapException(ROXMessage inMessage,
							 Throwable nestedException)
	{
		// Same as the three-argument constructor with a wrapping mode of 1.
		super(inMessage, nestedException, 1);

        if (Logger.isErrorEnabled(this))
		    Logger.error(this.toString(), this, this);
	}
	
	
	/**
	 * Constructs a new <code>ClassMapException</code> with the
	 * specified message, nested exception, and wrapping mode.
	 *
	 * @param inMessage the message describing the exception that
	 * occurred.
	 * @param nestedException the <code>Throwable</code> that
	 * is wrapped by this exception.
	 * @param inWrappingMode the mode in which the nested exception
	 * will be wrapped within this one.
	 */
	public ClassMapException(ROXMessage inMessage,
							 Throwable nestedException,
							 int inWrappingMode)
	{
		super(inMessage, nestedException, inWrappingMode);

        if (Logger.isErrorEnabled(this))
		    Logger.error(this.toString(), this, this);
	}
}
