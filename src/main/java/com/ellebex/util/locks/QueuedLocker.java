package com.ellebex.util.locks;

/**
 * Representation of a locker who is waiting on a lock in a deadlock
 * cycle.
 *
 * @see DeadlockCycle
 * @see DeadlockException
 */
public class QueuedLocker {

    /**
     * A plain pair of values, set once in the constructor.
     */
    private Locker mLocker;
    private Lockable mLockable;

    /**
     * Constructs a representation of a queued locker.
     */
    public QueuedLocker(Locker locker, Lockable lockable) {
        mLocker = locker;
        mLockable = lockable;
    }
    
    /**
     * Retrieves the locker in the cycle that is locked.
     */
    public Locker getLocker() {
        return mLocker;
    }

    /**
     * Retrieves the lockable in the cycle that the locker is waiting
     * on.
     */
    public Lockable getLockable() {
        return mLockable;
    }

    /**
     * Retrieves a textual description of the locker and the lockable,
     * mainly useful for debugging.
     */
    public String toString() {
        // Renders "(locker,lockable)" using each object's toString; a null member is shown as
        // "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append('(');
        buffer.append(getLocker());
        buffer.append(',');
        buffer.append(getLockable());
        buffer.append(')');
        return buffer.toString();
    }
}
