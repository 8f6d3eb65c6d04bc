/*
 * Name ref record whose parent is a component variable settings object, held as
 * ComponentVariableSettingsID. CompVarSettingsToComponentNameRefTable maps its rows to this class.
 * The parent is set only through a private setter, and getParentObjectID returns it to the NameRef
 * base as a plain ObjectID.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.NameRef;

class CompVarSettingsToComponentNameRef
	extends NameRef
{
	private static class IDFactory extends ObjectIDFactory
	{
		public ObjectID newInstance(String id)
		{
			return new ID(id);
		}
	}
	
	private static class ID extends ObjectID
	{
		private ID(String id)
		{
			super(id);
		}
	}
	
	// Class-specific accessors.
	public ObjectID getParentObjectID()
	{
		return getParentID();
	}
	
	public ComponentVariableSettingsID getParentID()
	{
		return mParentID;
	}
	
	private void setParentID(ComponentVariableSettingsID parentID)
	{
		mParentID = parentID;
	}
	
	//
	// data members
	//
	private ComponentVariableSettingsID mParentID;
	
	/**
	 * Default constructor is private
	 */
	private CompVarSettingsToComponentNameRef()
	{
	}
}
