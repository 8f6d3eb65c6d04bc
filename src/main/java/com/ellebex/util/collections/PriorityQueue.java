package com.ellebex.util.collections;

import java.util.Comparator;
import java.util.Vector;

/**
 * Provides a mechanism for inserting objects into and extracting 
 * objects from a list in priority (maximum) order.
 * 
 * <p>
 * The actual underlying data structure is an array-based <i>heap</i>.
 * </p>
 *
 */
public class PriorityQueue {
    private static class Node {
        private Object mData;
        private Node mParent;

        Node(Object data, Node parent) {
            mData = data;
            mParent = parent;
        }

        Object getData() {
            return (mData);
        }

        Node getParent() {
            return (mParent);
        }
    }

    /**
     * Heap slots; slot 0 holds the current maximum.
     */
    private Vector mNodes;
    private Comparator mComparator;

    /**
     * Create a PriorityQueue which uses the natural ordering 
     * (<tt>Comparable.compareTo</tt>) to determine object priorities.
     * 
     * Note that using this constructor will cause 
     * <tt>ClassCastException</tt>s to be thrown when trying to add 
     * a non-Comparable object.
     */
    public PriorityQueue() {
        mNodes = new Vector();
        mComparator = null;
    }

    /**
     * Create a PriorityQueue which uses such a custom
     * <tt>Comparator</tt> to determine object priority.
     */
    public PriorityQueue(Comparator comparator) {
        mNodes = new Vector();
        mComparator = comparator;
    }

    /**
     * Without a comparator, o1 must implement Comparable or a ClassCastException is thrown.
     */
    private int compare(Object o1, Object o2) {
        if (mComparator != null) {
            return (mComparator.compare(o1, o2));
        } else {
            return (((Comparable) o1).compareTo(o2));
        }
    }

    /**
     * Add the object to the prioritized list.
     */
    public synchronized void add(Object data) {
        // The new element's slot starts as a hole at the end. Parents smaller than data are
        // shifted down into it, and data is written once the loop stops.
        mNodes.add(data);

        int currNode, parentNode;

        currNode = mNodes.size() - 1;

        while (currNode != 0) {
            // The parent of slot n is taken as n/2 here, and the children of p as 2p and 2p+1 in
            // extractMax. The two must stay in step.
            parentNode = currNode / 2;

            // Stops at a parent that is greater or equal, so an equal element never moves above an
            // existing one.
            if (compare(mNodes.get(parentNode), data) >= 0) {
                break;
            }

            mNodes.set(currNode, mNodes.get(parentNode));

            currNode = parentNode;
        }

        mNodes.set(currNode, data);
    }

    /**
     * Return the maximum/highest object in the prioritized list.
     */
    public synchronized Object getMax() {
        // Synchronized with the heap updates. On an empty queue Vector.get throws ArrayIndexOutOfBoundsException.
        return (mNodes.get(0));
    }

    /**
     * Extract the maximum/highest object in the prioritized list.
     */
    public synchronized Object extractMax() {
        // On an empty queue this throws before the heap is touched.
        Object max = getMax();

        int node, left, right, parent, last;

        parent = 0;
        last = mNodes.size() - 1;

        // The last element fills the root and is then sifted down by swapping with the larger
        // child. With one element the queue simply becomes empty.
        mNodes.set(0, mNodes.get(last));
        mNodes.remove(last);

        while (true) {
            node = parent;
            // get left child node index
            left = 2 * parent;
            // get right child node index
            right = (2 * parent) + 1;

            // determine the largest node of the three
            if (left < mNodes.size() && compare(mNodes.get(left), mNodes.get(parent)) > 0) {
                node = left;
            }

            if (right < mNodes.size() && compare(mNodes.get(right), mNodes.get(node)) > 0) {
                node = right;
            }

            // if the root node is highest, the heap has been reorganized to its max.
            if (node == parent) {
                break;
            }

            // if not, swap the node with the parent.
            Object swap = mNodes.get(parent);

            mNodes.set(parent, mNodes.get(node));
            mNodes.set(node, swap);

            parent = node;
        }

        return (max);
    }

    /**
     * Get the number of items in the prioritized list.
     */
    public int size() {
        return (mNodes.size());
    }
}
