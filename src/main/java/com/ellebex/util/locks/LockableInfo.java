/*
 * Holds one lockable's owner and its waiting lockers, telling each waiter to add or drop its wait
 * edge as ownership changes.
 */
package com.ellebex.util.locks;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Package-internal implementation.
 */
public class LockableInfo {
    private Lockable mLockable;
    private LockerInfo mOwnerInfo;
    /**
     * A set, so enqueuing the same locker twice keeps one entry.
     */
    private HashSet mQueue = new HashSet();

    public LockableInfo(Lockable lkb) {
        mLockable = lkb;
    }

    Lockable getLockable() {
        return mLockable;
    }

    boolean isOwned() {
        return mOwnerInfo != null;
    }

    LockerInfo getOwnerInfo() {
        return mOwnerInfo;
    }

    void acquired(LockerInfo ownerInfo) {
        // The owner is set before the loop because each waiter's edge is drawn to the owner's
        // vertex.
        mOwnerInfo = ownerInfo;
        for (Iterator i = mQueue.iterator(); i.hasNext();) {
            ((LockerInfo)i.next()).acquired();
        }
    }

    void released() {
        for (Iterator i = mQueue.iterator(); i.hasNext();) {
            ((LockerInfo)i.next()).released();
        }
        mOwnerInfo = null;
    }

    void enqueued(LockerInfo node) {
        mQueue.add(node);
    }

    void dequeued(LockerInfo node) {
        mQueue.remove(node);
    }
}
