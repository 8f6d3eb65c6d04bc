package com.ellebex.rolloutexpress.persist;

/**
 * RPCTransaction that implements the AcquireReadLock operation.
 */
public abstract class AcquireReadLockRPCTransaction extends RPCTransaction
  implements AcquireReadLock {
}
