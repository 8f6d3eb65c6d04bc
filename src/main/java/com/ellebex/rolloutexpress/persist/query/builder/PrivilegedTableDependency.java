/*
 * Wraps another TableDependency so that its onUpdate runs inside AccessController.doPrivileged. A
 * PersistenceManagerException thrown by the delegate is rethrown unchanged, and any other checked
 * exception is wrapped in a new PersistenceManagerException.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * A <code>TableDependency</code> implementation that executes its
 * delegate's methods in a privileged context.
 */
public class PrivilegedTableDependency implements TableDependency {
    private TableDependency	mNestedDep;
    
    public PrivilegedTableDependency(TableDependency dep) {
	mNestedDep = dep;
    }
    
    public void onUpdate(final Select idsUpdated)
	throws PersistenceManagerException
    {
	try {
	    // The action returns null because onUpdate has no result, and idsUpdated is final so that
	    // the anonymous action can read it.
	    AccessController.doPrivileged(new PrivilegedExceptionAction() {
		public Object run() throws PersistenceManagerException {
		    mNestedDep.onUpdate(idsUpdated);
		    return null;
		}
	    });
	} catch (PrivilegedActionException pe) {
	    Exception e = pe.getException();
	    if (e instanceof PersistenceManagerException) {
		throw (PersistenceManagerException)e;
	    } else {
		throw new PersistenceManagerException(e);
	    }
	}
    }
}
