/*
 * Represents one locker as a graph vertex, plus an edge to the owner's vertex while it waits on an
 * owned lockable. Enqueuing onto an owned lockable adds that edge and checks the whole graph for
 * cycles; on a cycle the wait is undone and a deadlock exception lists each cycle.
 */
package com.ellebex.util.locks;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.graphs.ADEdge;
import com.ellebex.util.graphs.ADVertex;
import com.ellebex.util.graphs.CycleAnalysis;
import com.ellebex.util.graphs.DFSVertexInfo;
import com.ellebex.util.graphs.DVertex;

import java.util.Vector;

/**
 * Package-internal implementation.
 */
public class LockerInfo {
    private Locker mLocker;
    private LockableInfo mQueue;

    private LockManager mManager;
    private ADVertex mVertex;
    private ADEdge mEdge;

    public LockerInfo(Locker locker) {
        mLocker = locker;
    }

    private void addEdge() {
        // Requires the lockable to be owned and the owner to have a vertex, which only setManager
        // creates.
        mEdge = new ADEdge(mVertex, mQueue.getOwnerInfo().mVertex, mQueue);
        mManager.getGraph().addEdge(mEdge);
    }

    private void removeEdge() {
        mManager.getGraph().removeEdge(mEdge);
        mEdge = null;
    }

    /**
     * The first manager wins; later calls leave the manager and vertex unchanged.
     */
    void setManager(LockManager manager) {
        if (mManager != null) {
            return;
        }
        mManager = manager;
        mVertex = new ADVertex(this);
        mManager.getGraph().addVertex(mVertex);
    }

    public void destroy() {
        if (mManager == null) {
            return;
        }
        // Leaves any queue first so the lockable no longer lists this info as a waiter.
        if (mQueue != null) {
            dequeued();
        }
        mManager.getGraph().removeVertex(mVertex);
        mManager = null;
    }

    Locker getLocker() {
        return mLocker;
    }

    void acquired() {
        addEdge();
    }

    void released() {
        removeEdge();
    }

    void enqueued(LockableInfo lockable) throws DeadlockException {
        mQueue = lockable;
        mQueue.enqueued(this);
        // An unowned lockable means no wait edge yet; the owner's acquire adds it later.
        if (!mQueue.isOwned()) {
            return;
        }
        addEdge();
        CycleAnalysis analysis = new CycleAnalysis(mManager.getGraph());
        if (!analysis.hasCycle()) {
            return;
        }

        // Undoing the wait before throwing removes the new edge, so the cycle just found is
        // broken.
        dequeued();

        DFSVertexInfo[] backEdges = analysis.getBackEdges();
        DeadlockCycle[] cycles = new DeadlockCycle[backEdges.length];
        for (int i = 0; i < backEdges.length; i++) {
            DFSVertexInfo dfsInfo = backEdges[i];
            DVertex start = dfsInfo.getVertex();
            Vector path = new Vector();
            DFSVertexInfo parent;
            // Walk up the DFS parents until we are back at the starting vertex
            do {
                parent = dfsInfo.getParentVertex();
                // Each step pairs the parent's locker with the lockable on the DFS edge leading to
                // the current vertex, which is what that locker waits on.
                path.addElement(new QueuedLocker(
                    ((LockerInfo)((ADVertex)parent.getVertex()).getData()).getLocker(),
                    ((LockableInfo)((ADEdge)dfsInfo.getParentEdge()).getData()).getLockable()
                ));
                dfsInfo = parent;
            } while (!parent.getVertex().equals(start));
            cycles[i] = new DeadlockCycle(
                (QueuedLocker[])CollectionUtil.mapClass(path, QueuedLocker[].class)
            );
        }
        throw PackageInfo.createDeadlockDetected(cycles);
    }

    void dequeued() {
        mQueue.dequeued(this);
        mQueue = null;
        // The edge exists only if the lockable was owned when enqueued or acquired later.
        if (mEdge != null) {
            removeEdge();
        }
    }

    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }
}
