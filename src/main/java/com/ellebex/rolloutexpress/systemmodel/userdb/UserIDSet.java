package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * This is the strongly typed container for UserID objects.
 *
 *
 */
public class UserIDSet extends TypedSet implements IDResolvingTypedSet {

	/**
	 * creates an empty set.
	 */
	public UserIDSet() {}


	/**
	 * creates a typed set from the specified collection.
	 */
	public UserIDSet(Collection inCollection) {
		addAll(inCollection);
	}


	/**
	 * returns an array of the values in the set.
	 */
	public Object[] toArray() {
		// Overridden so the plain toArray also returns a UserID[] rather than Object[].
		return toIDArray();
	}


	/**
	 * A shared zero-length array; it only gives the result array its UserID type.
	 */
	private static final UserID[] EMPTY_ARR = new UserID[0];

	/**
	 * returns an array of the UserID's in the set.
	 */
	public UserID[] toIDArray() {
		return toIDArray(EMPTY_ARR);
	}


	/**
	 * returns an array of the UserID's in the set.
	 * @param inArr the input arrary to use.
	 */
	public UserID[] toIDArray(UserID[] inArr) {
		return (UserID[])super.toArray(inArr);
	}


	/**
	 * checks if the input object is of the correct type.
	 */
	protected void checkElement(Object inObj) {
		// The cast rejects non-UserID elements with ClassCastException. Null passes the cast, so
		// it is refused explicitly.
		UserID id = (UserID)inObj;

		if (id == null) {
			throw new NullPointerException();
		}
	}


	/**
	 * returns a query that will find all these ID's in the system.
	 */
	public MultiUserQuery getByIDsQuery() {
		return MultiUserQuery.byIDs(this);
	}


	/**
	 * returns the ID query.
	 */
	public MultiSelectableObjectQuery resolveIDs() {
		// IDs are resolved through the by-ID user query.
		return getByIDsQuery();
	}
}
