package com.sun.n1.util.enum_;

/**
 * Looks up the enums of one enum type by string or integer value.
 */
public interface EnumFactory
{
	/**
	 * Returns the enum associated with the given name.
	 *
	 * @param stringValue name of the enum to return
	 * @throws NoSuchEnumException if no Enum is found to match the parameter
	 *         name
	 */
	public Enum getEnum(String stringValue) throws NoSuchEnumException;

	/**
	 * Returns the enum associated with the given integer value.
	 *
	 * @param intValue integer value of the enum object to return
	 * @throws NoSuchEnumException if no Enum is found to match the parameter
	 *         value.
	 */
	public Enum getEnum(int intValue) throws NoSuchEnumException;
	
	/**
	 * Returns an array containing all of the enums this factory has
	 * created.  The given array determines the runtime type of the
	 * returned array, as with <tt>Collection.toArray(Object[])</tt>.
	 */
	public Enum[] getAllEnums(Enum[] emptyArr);
}
