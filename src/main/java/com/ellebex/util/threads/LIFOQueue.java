package com.ellebex.util.threads;

/**
 * A LIFO queuing system.  Tickets cut to the front
 * of the next to be called.
 */
public class LIFOQueue extends ListQueue {
    /**
     * Creates a new exclusive LIFOQueue with a
     * named deadlock-detecting queue.
     */
    public LIFOQueue(DeadlockDetector detector, String name) {
        super(detector, name);
    }

    /**
     * Creates a new exclusive LIFOQueue that uses the
     * given deadlock-detecting queue.
     */
    public LIFOQueue(DeadlockDetector detector) {
        this(detector, null);
    }

    /**
     * Creates a new LIFO queue with the given
     * maximum count.
     */
    public LIFOQueue(int maxCount, String name) {
        super(maxCount, name);
    }

    /**
     * Creates a new LIFO queue with the given
     * maximum count.
     */
    public LIFOQueue(int maxCount) {
        this(maxCount, null);
    }

    protected void add(Ticket ticket) {
        // Inserted at the head, so the newest ticket is the first that peek() sees. Older tickets
        // wait behind every later arrival.
        mQueue.addFirst(ticket);
    }
}
