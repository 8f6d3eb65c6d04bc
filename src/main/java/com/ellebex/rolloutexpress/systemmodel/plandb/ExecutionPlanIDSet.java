/*
 * Holds ExecutionPlanID values, rejecting nulls and other types, returns them as typed arrays, and
 * builds a query loading the matching plans newest version first.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
  A TypedSet extension for containing ExecutionPlanID objects.
  */
public class ExecutionPlanIDSet extends TypedSet implements IDResolvingTypedSet {
  
	/**
	  Create an empty set.
	  */
	public ExecutionPlanIDSet() {
		super();
	}
	
	/**
	  Create a set from the contents of the given Collection.
	  */
	public ExecutionPlanIDSet(Collection c) {
		addAll(c);
	}
	
	public Object[] toArray() {
		// Returns an ExecutionPlanID[] instead of a plain Object[], so callers can cast the
		// result.
		return toIDArray();
	}
	
	/**
	 * Zero-length, so it only fixes the element type and can be shared.
	 */
	private static final ExecutionPlanID[] EMPTY_ARR = new ExecutionPlanID[0];
  
	public ExecutionPlanID[] toIDArray() {
		return toIDArray(EMPTY_ARR);
	}
  
	public ExecutionPlanID[] toIDArray(ExecutionPlanID[] arr) {
		return (ExecutionPlanID[])super.toArray(arr);
	}
	
	protected void checkElement(Object obj) {
		// A null passes the cast, so it needs the explicit check; any other type fails here with
		// ClassCastException.
		ExecutionPlanID id = (ExecutionPlanID)obj;
		if (id == null) throw new NullPointerException();
	}

  public MultiExecutionPlanQuery getByIDsQuery() {
    return MultiExecutionPlanQuery.byIDs(this);
  }
  
  public MultiSelectableObjectQuery resolveIDs() {
    MultiSelectableObjectQuery query = getByIDsQuery();
    // Resolved plans come back in descending version order.
    query.setObjectOrder(ExecutionPlanOrder.BY_VERSION_DESC);
    return(query);
  }
}
