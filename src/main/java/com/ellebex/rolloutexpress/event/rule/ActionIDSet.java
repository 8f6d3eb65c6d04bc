package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

public class ActionIDSet extends TypedSet implements IDResolvingTypedSet
{
	/**
	 * Return the data in an array
	 * @return Object[]
	 */
	public Object[] toArray()
	{
		// Returns a real ActionID[] so resolveIDs can cast it; a plain Object[] would fail that
		// cast.
		return toArray(new ActionID[0]);
	}

	/**
	 * Perform any data validation on objects being added to this set.
	 * @param obj Object
	 */
	protected void checkElement(Object obj)
	{
		// A non-ActionID element fails here with ClassCastException. A null passes the cast and is
		// rejected below.
		ActionID id = (ActionID) obj;

		if (id == null)
		{
			throw new NullPointerException();
		}
	}

	/**
	 * Resolve the IDs in this class to the appropriate objects
	 * @return MultiSelectableObjectQuery An object that when used will return 
	 * the correct objects represented by the IDs in this actionID object
	 */	
	public MultiSelectableObjectQuery resolveIDs()
	{
		return MultiActionQuery.byIDs((ActionID[])toArray());
	}
}
