package com.sun.n1.sps.resource;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

class ResourceTypeImpl extends com.ellebex.util.enum_.Enum
	implements ResourceType
{

	// Must be initialized before the enum instances, which register with it
	public static final Factory FACTORY = new Factory();

	// PUBLIC STATIC DATA //////////////////////////////////////////////////////////////////////////////////

	public static final ResourceTypeImpl FILE = new ResourceTypeImpl("file");
	public static final ResourceTypeImpl DIRECTORY = new ResourceTypeImpl("directory");

	// CONSTRUCTORS ////////////////////////////////////////////////////////////////////////////////////////
	
	private ResourceTypeImpl() {}

	/**
	 * Creates an enum instance with the given string value and registers it with FACTORY.
	 */
	private ResourceTypeImpl(String stringValue)
	{
		// FACTORY is passed to the superclass here, so it must already be set. The static field
		// order above ensures this for FILE and DIRECTORY.
		super(stringValue, FACTORY);
	}

	/**
	 * Factory for the resource type enums.
	 */
	static class Factory extends EnumFactory implements ResourceType.Factory
	{
		/**
		 * Private, so only ResourceTypeImpl creates the single FACTORY instance.
		 */
		private Factory()
		{
		}

		public ResourceType get(int intValue) throws NoSuchEnumException
		{
			return (ResourceType)getEnum(intValue);
		}
		
		public ResourceType get(String stringValue) throws NoSuchEnumException
		{
			return (ResourceType)getEnum(stringValue);
		}

		/**
		 * This typed empty array makes getAllEnums return a ResourceTypeImpl[], which the cast to
		 * ResourceType[] accepts.
		 */
		private static final ResourceType[] EMPTY_ARR = new ResourceTypeImpl[0];
		
		public ResourceType[] getAll()
		{
			return (ResourceType[])getAllEnums(EMPTY_ARR);
		}
	} // End Factory class

} // end ResourceTypeImpl class
