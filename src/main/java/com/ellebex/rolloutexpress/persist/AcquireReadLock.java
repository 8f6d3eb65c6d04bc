package com.ellebex.rolloutexpress.persist;

/**
 * A operation that tells the framework that it should acquire a read lock.
 */
public interface AcquireReadLock extends AcquireLockTransaction {
}
