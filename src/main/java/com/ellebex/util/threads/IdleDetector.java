package com.ellebex.util.threads;

/**
 * A deadlock detector which does nothing except
 * allow queues to have locks.
 */
public class IdleDetector implements DeadlockDetector {
    public void acquired(Queue queue) {}
    public void released(Queue queue) {}
    /**
     * Never throws DeadlockException, so enqueueing never fails here.
     */
    public void enqueued(Queue queue) {}
    public void dequeued(Queue queue) {}
}
