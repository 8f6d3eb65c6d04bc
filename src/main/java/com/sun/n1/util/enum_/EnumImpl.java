package com.sun.n1.util.enum_;

/**
 * Base class for typed enumerations.  Instances register themselves
 * with an {@link EnumFactoryImpl}, which assigns their integer values.
 */
public abstract class EnumImpl implements com.sun.n1.util.enum_.Enum
{
	private static final long serialVersionUID = -4698126127319211421L;

	// PROTECTED CONSTRUCTORS //////////////////////////////////////////////

	/**
	 * Stores the string value and registers this enum with the factory.
	 *
	 */
	protected EnumImpl(String stringValue, EnumFactoryImpl factory)
	{
		mStringValue = stringValue;
		// register reads toString(), so mStringValue must be assigned first. A duplicate name
		// throws from here and aborts construction.
		mIntValue = factory.register(this);
	}

	/**
	 * No-argument constructor; leaves the values unset.
	 */
	protected EnumImpl()
	{
		// Intentionally blank
	}

	// EQUALS METHOD ///////////////////////////////////////////////////////
	
	/**
	 * Utilizes the ordinal of this enum as the hash code.
	 *
	 * @return the ordinal of this enum
	 */
	public int hashCode()
	{
		// The hash is the registration index, so enums of different classes can share it. equals
		// tells them apart by class.
		return mIntValue;
	}
	
	/**
	* Equal if the same reference, or of the same class
	* with the same integer value.
	*
	* @param otherObj The object to compare to this enum
	* @return true if the given object is equal to this enum
	*/
	public boolean equals(Object otherObj)
	{
		// Equality needs the same runtime class and the same int value. The string value is not
		// compared.
		return (this == otherObj)
			   || ((otherObj != null)
					&& (otherObj.getClass().equals(getClass()))
					&& (toInt() == ((EnumImpl)otherObj).toInt()));
	}
	
	// CLASS METHODS ///////////////////////////////////////////////////////

	/**
	 * Returns the associated integer value for this enum.
	 *
	 * @return the integer value associated with this enum
	 */
	public int toInt()
	{
		return mIntValue;
	}
	
	/**
	 * Returns the string value associated with this enum.
	 *
	 * @return the string value associated with this enum
	 */
	public String toString()
	{
		return mStringValue;
	}

	// PRIVATE DATA ////////////////////////////////////////////////////////
	
	private String mStringValue;
	/**
	 * Stays 0 when the no-argument constructor is used. Such an instance equals the first
	 * registered enum of the same class.
	 */
	private int mIntValue;
}
