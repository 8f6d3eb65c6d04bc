package com.sun.n1.util.enum_;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is simply a repository of all the enums created within
 * this EnumFactory.
 *
 */
public abstract class EnumFactoryImpl implements EnumFactory
{

	// PROTECTED CONSTRUCTORS //////////////////////////////////////////////

	protected EnumFactoryImpl()
	{
		mEnumList = new ArrayList();
		mEnumMap = new HashMap();
	}

	/**
	 * Presizes both collections for the expected number of enums.
	 */
	protected EnumFactoryImpl(int expectedEnumCount)
	{
		mEnumList = new ArrayList(expectedEnumCount);
		mEnumMap = new HashMap(expectedEnumCount);
	}

	// PACKAGE METHODS /////////////////////////////////////////////////////

	/**
	 * Adds the given Enum to this factory's map.
	 * Duplicates are not allowed.
	 *
	 * @param rolloutEnum The enum to add
	 * @return the ordinal of the enum added
	 * 
	 * @throws java.lang.IllegalArgumentException If the enum of this name
	 *              already exists with this factory.
	 */
	int register(EnumImpl rolloutEnum)
	{
		String eName = rolloutEnum.toString();

		// put replaces any existing entry. On a duplicate name the previous enum is put back
		// before throwing, so the map and list stay unchanged.
		Object obj = mEnumMap.put(eName, rolloutEnum);
		if (obj != null)
		{
			mEnumMap.put(eName, obj);
			throw new IllegalArgumentException("enum exists: " + eName);
		}

		// The int value is the list position before adding. The first enum registered gets 0, the
		// second gets 1, and so on.
		int retVal = mEnumList.size();
		mEnumList.add(rolloutEnum);

		return retVal;
	}

	// PUBLIC METHODS //////////////////////////////////////////////////////

	public Enum getEnum(String stringValue)
		throws NoSuchEnumException
	{
		// The lookup uses the exact string given at registration. An unknown name throws instead
		// of returning null.
		Enum retVal = (Enum)mEnumMap.get(stringValue);

		if (retVal == null)
			throw new NoSuchEnumException(stringValue);
		
		return retVal;
	}

	public Enum getEnum(int intValue)
		throws NoSuchEnumException
	{
		// Int values are list indices, so anything outside 0 to size-1 is unknown.
		if ((intValue < 0) || (intValue >= mEnumList.size()))
		{
			throw new NoSuchEnumException(intValue);
		}

		return (Enum)mEnumList.get(intValue);
	}

	/**
	 * Returns an array containing all of the enums this factory has
	 * created, in registration order.
	 */
	public Enum[] getAllEnums(Enum[] emptyArr)
	{
		return (Enum[])mEnumList.toArray(emptyArr);
	}

	// PRIVATE DATA ////////////////////////////////////////////////////////

	private ArrayList mEnumList;
	private HashMap mEnumMap;
}
