package com.ellebex.rolloutexpress.persist;

/**
 * A transaction that tells the framework that it should acquire a read
 * lock.
 */
public interface AcquireReadLockTransaction extends Transaction, AcquireReadLock {
}
