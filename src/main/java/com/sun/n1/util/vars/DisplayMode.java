package com.sun.n1.util.vars;

import com.sun.n1.util.enum_.EnumFactory;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Represents how a prompt should be displayed to a user.
 * 
 */
public interface DisplayMode extends com.sun.n1.util.enum_.Enum
{

	/**
	 * FACTORY and the constants come from the plandb DisplayMode class. PromptParam casts any
	 * DisplayMode to that class, so other implementations fail there.
	 */
	static public final Factory FACTORY = 
		com.ellebex.rolloutexpress.systemmodel.plandb.DisplayMode.FACTORY;

	// PUBLIC STATIC DATA //////////////////////////////////////////////////////////////////////////////////

	/** Represents a user enterable string value that is not sensitive in nature. */
	static public final DisplayMode CLEAR = 
		com.ellebex.rolloutexpress.systemmodel.plandb.DisplayMode.CLEAR;

	/**
	 * Indicates that this is a password type
	 * and should be treated as a sensitive value by any
	 * calling process.
	 */
	static public final DisplayMode PASSWORD = 
		com.ellebex.rolloutexpress.systemmodel.plandb.DisplayMode.PASSWORD;

	static public final DisplayMode BOOLEAN = 
		com.ellebex.rolloutexpress.systemmodel.plandb.DisplayMode.BOOLEAN;
	
	
	public interface Factory extends EnumFactory
	{
	
		public DisplayMode get(int intValue) throws NoSuchEnumException;

		public DisplayMode get(String stringValue) throws NoSuchEnumException;

		public DisplayMode[] getAll();
		
	}

}
