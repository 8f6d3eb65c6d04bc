package com.ellebex.rolloutexpress.persist;

/**
 * RPCTransaction that implements the AcquireWriteLock operation.
 */
public abstract class AcquireWriteLockRPCTransaction extends RPCTransaction 
  implements AcquireWriteLock {
}
