package com.ellebex.util.locks;

import com.ellebex.util.collections.CollectionUtil;

/**
 * Describes a deadlock cycle.
 *
 * @see DeadlockException
 */
public class DeadlockCycle {

    /**
     * Stored and returned as given, without a copy, so later changes to the caller's array show
     * through here.
     */
    private QueuedLocker[] mLockers;

    /**
     * Constructs a deadlock cycle based on QueuedLockers.
     */
    public DeadlockCycle(QueuedLocker[] lockers) {
        mLockers = lockers;
    }
    
    /**
     * Retrieves the list of lockers waiting in the deadlock cycle.
     */
    public QueuedLocker[] getLockers() {
        return mLockers;
    }

    /**
     * Retrieves a textual description of the cycle, mainly useful for
     * debugging.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append('(');
        // Lockers are joined by ";" with nothing before each, so two lockers give "(x;y)".
        buffer.append(CollectionUtil.toString(getLockers(), "", ";"));
        buffer.append(')');
        return buffer.toString();
    }
}
