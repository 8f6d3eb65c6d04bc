package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Enumeration of the install states: created, installed and uninstalled.
 */
public class InstallStatus extends com.ellebex.util.enum_.Enum
{
	/**
	 * Factory for InstallStatus values
	 */
	public static final Factory           FACTORY = new Factory();

	/**
	 * Each constant registers itself with FACTORY in the super constructor. FACTORY must stay
	 * declared above these constants, or it would still be null when they are built.
	 */
	public static final InstallStatus CREATED = new InstallStatus("created");
	public static final InstallStatus INSTALLED = new InstallStatus("installed");
	public static final InstallStatus UNINSTALLED = new InstallStatus("uninstalled");

	private InstallStatus()
	{
	}

	private InstallStatus(String stringValue)
	{
		super(stringValue,FACTORY);
	}


	/**
	 * Specific enumeration factory for the InstallStatus Enum
	 */
	public static class Factory extends EnumFactory
	{
		private Factory()
		{
		}

		/**
		 * Retreive an instance of this object using the internal string value
		 * as the reference.
		 * @param inValue
		 * @return The InstallStatus object with the internal string value
		 * @throws NoSuchEnumException
		 */
		public InstallStatus get(String inValue) throws NoSuchEnumException
		{
			// An unknown string throws NoSuchEnumException rather than returning null.
			return (InstallStatus)getEnum(inValue);
		}

		/**
		 * Retreive an instance of this object using the internal enumeration
		 * value as the reference.
		 * @param inValue
		 * @return The InstallStatus object with the internal enumeration value
		 * @throws NoSuchEnumException
		 */
		public InstallStatus get(int inValue) throws NoSuchEnumException
		{
			return (InstallStatus)getEnum(inValue);
		}

		/**
		 * Only supplies the runtime type for the array returned by getAll.
		 */
		private static final InstallStatus[] EMPTY_ARR = new InstallStatus[0];

		/**
		 * Retreive all of the defined enumerations.
		 * @return all InstallStatus values
		 */
		public InstallStatus[] getAll()
		{
			return (InstallStatus[])getAllEnums(EMPTY_ARR);
		}
	}

}
