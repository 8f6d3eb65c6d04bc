package com.ellebex.rolloutexpress.persist;

/**
 * A transaction that tells the framework that it should acquire a write
 * lock.
 */
public interface AcquireWriteLockTransaction extends Transaction,
  AcquireWriteLock {
}
