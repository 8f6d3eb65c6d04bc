package com.ellebex.util.threads;

import com.ellebex.util.collections.CollectionUtil;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Provides a raw list to all implementations of queues.
 * Also implements a default <code>peek()</code>
 * method.
 */
abstract class ListQueue extends Queue {
    /**
     * Protected to allow the peek methods to iterate
     * through the contents (ideally only from the
     * add() and peek() method, or things may not be
     * completely thread safe).
     */
    protected LinkedList mQueue =
        new LinkedList();

    protected ListQueue(DeadlockDetector detector, String name) {
        super(detector, name);
    }

    protected ListQueue(int maxCount, String name) {
        super(maxCount, name);
    }

    /**
     * Removing a ticket that is not in the list has no effect.
     */
    protected void remove(Queue.Ticket ticket) {
        mQueue.remove(ticket);
    }

    /**
     * True if the ticket is among the first count entries. With a list of [a,b,c] and count 2, a
     * and b give true and c gives false. A count of 0 or less always gives false.
     */
    protected boolean peek(Queue.Ticket ticket, int count) {
        for (
            Iterator i = mQueue.iterator();
            i.hasNext() && count > 0;
            count--
        ) {
            if (i.next() == ticket) return true;
        }

        return false;
    }

    public String toString() {
        return
	    super.toString() + ":" +
            CollectionUtil.toString(mQueue, "", ",");
    }
}
