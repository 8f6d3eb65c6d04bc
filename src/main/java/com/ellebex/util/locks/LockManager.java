/*
 * Keeps a directed graph of lockers, with an edge from each waiting locker to the owner of the
 * lockable it waits on, updated as callers report lock events.
 */
package com.ellebex.util.locks;

import com.ellebex.util.graphs.ADGraph;

/**
 * Package-internal class to manage multiple interrelated locks and
 * lockers.
 */
public class LockManager {

    private ADGraph mGraph = new ADGraph(this);

    ADGraph getGraph() {
        return mGraph;
    }

    public boolean isEmpty() {
        return getGraph().getVertices().length == 0 &&
               getGraph().getEdges().length == 0;
    }

    public void acquired(Locker locker, Lockable lkb) {
        lkb.getInfo().acquired(locker.getInfo());
    }

    public void released(Lockable lkb) {
        lkb.getInfo().released();
    }

    /**
     * Joins the locker to this manager first, since enqueuing may add an edge from its vertex.
     */
    public void enqueued(Locker locker, Lockable lkb) throws DeadlockException {
        locker.getInfo().setManager(this);
        locker.getInfo().enqueued(lkb.getInfo());
    }

    public void dequeued(Locker locker) {
        locker.getInfo().dequeued();
    }
}
