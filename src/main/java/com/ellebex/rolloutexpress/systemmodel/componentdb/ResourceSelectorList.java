package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.collections.TypedList;

import java.util.Collection;
import java.util.Iterator;

/**
 * Container for ResourceSelectors.  Intented to hold selectors for
 * each component reference declared by a component.
 */
public class ResourceSelectorList extends TypedList {

	ResourceSelectorList() {
		super();
	}

	ResourceSelectorList(Collection c) {
		super();
		this.addAll(c);
	}
	
	public ResourceSelector getSelector(int index) {
		return (ResourceSelector)get(index);
	}
	
	// see TypedList docs
	public Object[] toArray() {
		return toSelectorArray();
	}

	// array of zero elements used in our "toArray()override.
	private static final ResourceSelector[] EMPTY_ARR =
		new ResourceSelector[0];

	// see TypedList docs
	public ResourceSelector[] toSelectorArray() {
		return toSelectorArray(EMPTY_ARR);
	}


	// see TypedList docs
	public ResourceSelector[] toSelectorArray(ResourceSelector[] arr) {
		return (ResourceSelector[])super.toArray(arr);
	}
	

	// see TypedList docs
	protected void checkElement(Object obj) {
		// The cast rejects non-selectors with ClassCastException, and nulls are rejected
		// explicitly.
		ResourceSelector v = (ResourceSelector)obj;
		if ( v == null ) {
			throw new NullPointerException();
		}
	}

	/**
	 * Refreshes each selector in order. The first exception stops the remaining ones.
	 */
	public void refresh() throws PersistenceManagerException, RPCException {
		Iterator elems = this.iterator();
		while ( elems.hasNext() ) {
			ResourceSelector rs = (ResourceSelector)elems.next();
			rs.refresh();
		}
	}

}
