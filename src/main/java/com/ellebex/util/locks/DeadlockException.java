package com.ellebex.util.locks;

/**
 * Exception indicating that a deadlock was detected when waiting to
 * acquire a lock.
 *
 * @see PackageInfo#EX_DEADLOCK_DETECTED
 */
public class DeadlockException extends Exception {

    /**
     * One entry per back edge found by cycle analysis, stored as given.
     */
    private DeadlockCycle[] mCycles;

    /**
     * Constructs a deadlock exception.
     */
    public DeadlockException(String msg, DeadlockCycle[] cycles) {
        super(msg);
        mCycles = cycles;
    }

    /**
     * Retrieves a list of deadlock cycles that were found.
     */
    public DeadlockCycle[] getCycles() {
        return mCycles;
    }
}
