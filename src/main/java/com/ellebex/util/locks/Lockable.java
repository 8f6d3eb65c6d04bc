package com.ellebex.util.locks;

/**
 * Interface which indicates that an object can be locked.  May be
 * ownable or a resource.
 *
 */
public interface Lockable {
    /**
     * The same info object must come back on every call, since owners and queues are linked
     * through it.
     */
    LockableInfo getInfo();
}
