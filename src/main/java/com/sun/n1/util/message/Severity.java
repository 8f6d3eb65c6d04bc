package com.sun.n1.util.message;

import com.sun.n1.util.enum_.EnumFactory;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Represents levels of severity.
 *
 */
public interface Severity
	extends com.sun.n1.util.enum_.Enum, Comparable
{

	/**
	 * Factory for obtaining instances of this enum.
	 */
	static public final Factory FACTORY =
		com.ellebex.rolloutexpress.message.Severity.DELEGATE_FACTORY;


	/**
	 * Debugging output which may have some cost to output and has little
	 * or no general user value.  Mostly for internal or plugin developer debugging purposes.
	 */
	static public final Severity DEBUG = com.ellebex.rolloutexpress.message.Severity.DEBUG;

	/**
	 * The basic run-time level; normal progress is described with this severity
	 */
	static public final Severity INFO = com.ellebex.rolloutexpress.message.Severity.INFO;

	/**
	 * Indicates some recoverable problem has occurred.
	 */
	static public final Severity WARN = com.ellebex.rolloutexpress.message.Severity.WARN;

	/**
	 * Indicates some unrecoverable error has occurred.
	 */
	static public final Severity ERROR = com.ellebex.rolloutexpress.message.Severity.ERROR;


	/**
	 * The enum factory for this interface
	 */
	public interface Factory extends EnumFactory
	{

		/**
		 * Names and ordinals resolve against the values of the message Severity class that
		 * supplies FACTORY. An unknown one throws NoSuchEnumException.
		 */
		Severity get(String name) throws NoSuchEnumException;

		Severity get(int ordinal) throws NoSuchEnumException;

		/**
		 * Unlike the other enum factories here, getAll declares NoSuchEnumException.
		 */
		Severity[] getAll() throws NoSuchEnumException;

	}

}
