package com.ellebex.util.rwlock;

import java.util.Collection;

/**
 * This class is the use to convey the problems associated
 * with deadlocking conditions in the case that the lock
 * could not be granted.
 */
public class RWLockException extends Exception
{
    /**
     * The lock messages of the current lock holders, for the cases
     * where the user needs to archive this in the logs
     * or otherwise process it.
     */
    private Collection mLockObj;

    /**
     * Used internally, such that the only access is indirectly
     * through the invocation of the acquisition of the locks,
     * or inside of a test case.
     */
    RWLockException(String message, Collection lockobj)
    {
        super(message);
        // The collection is kept as given. getCurrentLockers copies it at call time, so two calls
        // can return different holders.
        mLockObj = lockobj;
    }

    /**
     * Returns the lock messages of the current lock holders.
     */
    public Object[] getCurrentLockers()
    {
        // A new array on each call. Changing it does not affect the lock's record.
        return mLockObj.toArray();
    }
}
