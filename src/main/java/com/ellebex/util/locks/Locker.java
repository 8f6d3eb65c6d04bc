package com.ellebex.util.locks;

/**
 * Interface which indicates that an object can apply locks against
 * other resources.  May be a thread.
 *
 */
public interface Locker {
    LockerInfo getInfo();
}
