/*
 * A name ref whose parent is a dependency, held as a DependencyID. getParentObjectID hands that ID
 * to the generic NameRef code, and the nested IDFactory creates this type's own ObjectID subclass
 * from a string.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.NameRef;

/**
 * Name ref from a dependency, held by ID, to a component identified by name and path.
 */
class DependencyToComponentNameRef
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

	public ObjectID getParentObjectID()
	{
		return getParentID();
	}

	/**
	 * Narrower return type than getParentObjectID, for callers that need the DependencyID itself.
	 */
	public DependencyID getParentID()
	{
		return mParentID;
	}

	private void setParentID(DependencyID parentID)
	{
		mParentID = parentID;
	}

	private DependencyID mParentID;

	private DependencyToComponentNameRef()
	{
	}
}
