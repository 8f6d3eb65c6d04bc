package com.ellebex.util.threads;

/**
 * A FIFO queuing system.  Tickets wait their turn to be
 * admitted.
 */
public class FIFOQueue extends ListQueue {
    /**
     * Creates a new exclusive FIFOQueue with a
     * named deadlock-detecting queue.
     */
    public FIFOQueue(DeadlockDetector detector, String name) {
        // Supplies a deadlock detector and a name. The name may be null.
        super(detector, name);
    }

    /**
     * Creates a new exclusive FIFOQueue that uses the
     * given deadlock-detecting queue.
     */
    public FIFOQueue(DeadlockDetector detector) {
        this(detector, null);
    }

    /**
     * Creates a new queue with a maximum
     * count.
     */
    public FIFOQueue(int maxCount, String name) {
        // The maxCount form does not take a deadlock detector.
        super(maxCount, name);
    }

    /**
     * Creates a new queue with a maximum
     * count.
     */
    public FIFOQueue(int maxCount) {
        this(maxCount, null);
    }

    protected void add(Ticket ticket) {
        // Appended at the tail. peek() scans from the head, so the oldest tickets are admitted
        // first.
        mQueue.addLast(ticket);
    }
}
