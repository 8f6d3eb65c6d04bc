/*
 * Closed set of comparison operators (>=, > and =), each an Enum value keyed by its symbol. Each
 * constant registers itself with FACTORY as it is built. FACTORY can then look one up by string or
 * int, or list them all.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class Comparator
	extends com.ellebex.util.enum_.Enum
{
	// must be initialized before the constants below, which register with it
	public static final Comparator.Factory FACTORY =
		new Comparator.Factory();

	/**
	 * Builds an instance that is not registered with FACTORY.
	 */
	private Comparator()
	{
		;
	}
	private Comparator(String stringValue)
	{
		super(stringValue, FACTORY);
	}
	
	public static class Factory extends EnumFactory
	{
		private Factory() {}
	
		public Comparator get(String value)
			throws NoSuchEnumException
		{
			return (Comparator)getEnum(value);
		}

		public Comparator get(int value)
			throws NoSuchEnumException
		{
			return (Comparator)getEnum(value);
		}
		
		private static final Comparator[] EMPTY_ARR = new Comparator[0];

		public Comparator[] getAll()
		{
			// EMPTY_ARR only sets the array type of the result, so getAll returns Comparator[].
			return (Comparator[])getAllEnums(EMPTY_ARR);
		}
	}

	public static final Comparator GREATER_THAN_EQUAL	= new Comparator(">=");

	public static final Comparator GREATER_THAN = new Comparator(">");

	public static final Comparator EQUAL = new Comparator("=");
}
