/*
 * Identifies a stored rule action by string ID on top of ObjectID. New IDs come from a shared
 * PersistentActionMetaData.IDFactory. For deletion it reports no dependent objects. For lookup it
 * wraps itself in a one-element ActionIDSet, whose resolveIDs builds a MultiActionQuery.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public class ActionID extends ObjectID
{

	private ActionID() {
		super();		
	}
	
	public ActionID(String ID)
	{
		super(ID);
	}

	/**
	 * One static factory serves every generateActionID call, so all new IDs come from the same
	 * instance.
	 */
	private static final PersistentActionMetaData.IDFactory ID_FACTORY = new PersistentActionMetaData.IDFactory();

	/**
	 * Generate a new ActionID.
	 * @return ActionID
	 */
	public static ActionID generateActionID()
	{
		return ID_FACTORY.generateActionID();
	}
	
	/**
	 * @see com.ellebex.rolloutexpress.persist.ObjectID#findDependentObjects(DeleteSessionContext, DeleteSessionDependentContainer, DeleteSessionDependentContainer)
	 */
	public void findDependentObjects(
		DeleteSessionContext inContext,
		DeleteSessionDependentContainer inDependentContainer,
		DeleteSessionDependentContainer inPostDependentContainer)
		throws PersistenceManagerException
	{
		// ActionID has no dependents.
	}

	/**
	 * @see com.ellebex.rolloutexpress.persist.ObjectID#getIDResolvingTypedSet()
	 */
	protected IDResolvingTypedSet getIDResolvingTypedSet()
		throws PersistenceManagerException
	{
		// A single-element ActionIDSet lets this ID resolve through MultiActionQuery.byIDs, the
		// same query used for several IDs at once.
		ActionIDSet idset = new ActionIDSet();
		idset.add(this);
		return idset;
	}

}
