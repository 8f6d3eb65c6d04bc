/*
 * Public resource type enum with FILE and DIRECTORY; its factory and both constants are the
 * ResourceTypeImpl instances, so lookups return these same objects.
 */
package com.sun.n1.sps.resource;

import com.sun.n1.util.enum_.EnumFactory;
import com.sun.n1.util.enum_.NoSuchEnumException;

public interface ResourceType extends com.sun.n1.util.enum_.Enum
{
	static public final Factory FACTORY = ResourceTypeImpl.FACTORY;
	
	static public final ResourceType FILE = ResourceTypeImpl.FILE;
	static public final ResourceType DIRECTORY = ResourceTypeImpl.DIRECTORY;
	
	public interface Factory extends EnumFactory
	{
		/**
		 * Unmatched values throw NoSuchEnumException, which is unchecked.
		 */
		public ResourceType get(int intValue) throws NoSuchEnumException;
		public ResourceType get(String stringValue) throws NoSuchEnumException;
		public ResourceType[] getAll();
	}
}
