package com.ellebex.rolloutexpress.persist;

/**
 * A operation that tells the framework that it should acquire a write lock.
 */
public interface AcquireWriteLock extends AcquireLockTransaction {
}
