package com.ellebex.util.rwlock;

/**
 * Callback that RWLock runs while it holds a read or write lock.
 */
public interface LockContext {

    /**
     * This is the method that gets called, which is essentially
     * the critical code section.
     */
    public Object execute() throws Exception;

}
