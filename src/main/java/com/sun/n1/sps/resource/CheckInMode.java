package com.sun.n1.sps.resource;

import com.sun.n1.util.enum_.EnumFactory;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Represents the mode in which content should be checked into a ResourceManifest.
 * 
 * <ul>
 * <li>ADD_TO -- checked-in content is added to the existing manifest content.
 * <li>REPLACE -- checked-in content replaces the existing manifest content.
 * </ul>
 */
public interface CheckInMode extends com.sun.n1.util.enum_.Enum
{

	/**
	 * FACTORY and both constants are taken from the checkInJob CheckInMode class. This interface
	 * only re-exports those values and defines none of its own.
	 */
	static public final Factory FACTORY =
		com.ellebex.rolloutexpress.resource.checkInJob.CheckInMode.FACTORY;

	static public final CheckInMode REPLACE =
		com.ellebex.rolloutexpress.resource.checkInJob.CheckInMode.REPLACE;

	static public final CheckInMode ADD_TO =
		com.ellebex.rolloutexpress.resource.checkInJob.CheckInMode.ADD_TO;

	/**
	 * Both get methods throw NoSuchEnumException for an unknown int or string value.
	 */
	public interface Factory extends EnumFactory
	{

		public CheckInMode get(int intValue) throws NoSuchEnumException;

		public CheckInMode get(String stringValue) throws NoSuchEnumException;

		public CheckInMode[] getAll();

	}

}
