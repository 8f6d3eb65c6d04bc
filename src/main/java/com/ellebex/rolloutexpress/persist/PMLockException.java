/*
 * Lets a RWLockException surface through code that catches PersistenceManagerException.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.rwlock.RWLockException;

public class PMLockException
        extends PersistenceManagerException {

    public PMLockException(RWLockException e) {
        super(e);
    }
}
