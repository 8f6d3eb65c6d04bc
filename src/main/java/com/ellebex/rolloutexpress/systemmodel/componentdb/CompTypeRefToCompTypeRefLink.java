/*
 * Persistent link record that joins two component type refs, a parent and a child, both held as
 * ComponentTypeRefID. The generic getParentObjectID and getChildObjectID return these typed IDs to
 * the Link base as plain ObjectIDs. The setters and the no-arg constructor are private, and
 * IDFactory turns ID strings into this class's private ID type.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.Link;

class CompTypeRefToCompTypeRefLink
	extends Link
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
		private ID()
		{
			super();
		}
		
		private ID(String id)
		{
			super(id);
		}
	}
	
	// Class-specific accessors.
	public ObjectID getParentObjectID()
	{
		// Widens the typed parent ID; it stays null until setParentID runs.
		return getParentID();
	}
	
	public ComponentTypeRefID getParentID()
	{
		return mParentID;
	}
	
	private void setParentID(ComponentTypeRefID parentID)
	{
		mParentID = parentID;
	}
	
	public ObjectID getChildObjectID()
	{
		return getChildID();
	}
	
	public ComponentTypeRefID getChildID()
	{
		return mChildID;
	}
	
	private void setChildID(ComponentTypeRefID childID)
	{
		mChildID = childID;
	}
	
	//
	// data members
	//
	private ComponentTypeRefID mParentID;
	private ComponentTypeRefID mChildID;
	
	/**
	 * Default constructor is private
	 */
	private CompTypeRefToCompTypeRefLink()
	{
	}
}
