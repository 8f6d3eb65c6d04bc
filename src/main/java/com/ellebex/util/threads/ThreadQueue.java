package com.ellebex.util.threads;

import com.ellebex.util.ObjectUtil;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.TreeCollection;

import java.util.Iterator;

/**
 * A queue for {@link Thread}s in
 * a thread monitor class.  <p>
 *
 * Unlike a plain queue, it is possible to peek into the queue to see if
 * specific items are in it rather than only being able to access the
 * head element of the queue.  <p>
 *
 * Threads are queued up by priority.  Priority is set by one of the
 * following methods (in order of descending precedence):
 *
 * <ol>
 *   <li>the thread implements {@link PrioritizedThread}</li>
 *   <li>an associated {@link PriorityMap} has an established
 *   priority for the thread</li>
 *   <li>it is assigned an incrementing 'priority', starting
 *   from zero, thus forcing the FIFO ordering property of queues.</li>
 * </ol>
 */
public class ThreadQueue {

    /**
     * Internally, this is the entry for every thread in the queue.  This
     * is necessary to be able to associate the priority with the thread
     * and, at times, perform queue manipulations on the thread.
     */
    static class Entry implements Comparable {

        private Thread mThread;
        private int    mPriority;
        private Object mData;

        /**
         * Creates an entry for a thread and its associated priority.  
         * @param thread the thread to associate with the priority in
         * the queue.
         * @param priority the priority to associate with the thread in
         * this queue.
         * @param data an opaque data which represents arbitrary
         * data associated with this thread.
         */
        Entry(Thread thread, int priority, Object data) {
            mThread   = thread;
            mPriority = priority;
            mData     = data;
        }

        /**
         * Get the thread represented by this entry in the queue. 
         */
        Thread getThread() {
            return mThread;
        }

        /**
         * Get the priority associated with this thread in the queue.
         */
        int getPriority() {
            return mPriority;
        }

        /**
         * Get the arbitrary data associated with the thread.
         *
         * @see #Entry(Thread,int,Object)
         */
        Object getData() {
            return mData;
        }

        /**
         * Orders entries by ascending priority number, so the smallest number sits at the head and
         * is removed first.
         */
        public int compareTo(Object o) {
            return getPriority() - ((Entry)o).getPriority();
        }

        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append('(');
            buffer.append(getThread().getName());
            buffer.append(',');
            buffer.append(getPriority());
            if (getData() != null) {
                buffer.append(',');
                buffer.append(getData());
            }
            buffer.append(')');
            return buffer.toString();
        }
    }

    /**
     * Sorted by Entry.compareTo; first() is the head and last() the tail, and iteration runs head
     * to tail.
     */
    private TreeCollection mQueue = new TreeCollection();
    private PriorityMap    mMap;


    /**
     * Creates a queue.  
     */
    public ThreadQueue() {
    }

    /**
     * Creates a queue with a priority map.  
     */
    public ThreadQueue(PriorityMap map) {
        mMap = map;
    }

    /**
     * Add a thread to the queue.
     */
    public void add(Thread t, Object data) {
        // -1 means "no priority yet"; a PrioritizedThread or PriorityMap that answers -1 passes
        // the decision on to the next source.
        int p = -1;
        if (t instanceof PrioritizedThread) {
            p = ((PrioritizedThread)t).getQueuePriority();
        }
        if (p == -1 && mMap != null) {
            p = mMap.getQueuePriority(t);
        }
        // FIFO fallback is one more than the tail's priority, so the thread goes to the end; e.g.
        // tail priority 7 gives 8, and an empty queue starts at 0.
        if (p == -1) {
            if (mQueue.size() == 0) {
                p = 0;
            } else {
                p = ((Entry)mQueue.last()).getPriority()+1;
            }
        }
        mQueue.add(new Entry(t, p, data));
    }

    /**
     * Peeks into the queue to check if a given entry exists in
     * it.  Entries are matched by identity of their data.
     *
     * @param data the data to find in the entries.
     * @param depth the depth to search in the queue.  This restricts
     * the search such that only that many of the head elements in the
     * queue are checked.  Zero or negative numbers check nothing.
     */
    public boolean peek(Object data, int depth) {
        // depth counts down once per checked entry; e.g. depth 2 looks at only the two head
        // entries.
        for (Iterator i = iterator(); i.hasNext() && depth > 0; depth--) {
            // Identity match (==), unlike remove(Object), which matches through ObjectUtil.equals.
            if (((Entry)i.next()).getData() == data) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first entry from the queue and returns that
     * object.
     */
    public Entry remove() {
        // Callers check size() first; ThrottleMonitor only calls this while fewer entries have
        // been taken than the queue held.
        Entry e = (Entry)mQueue.first();
        mQueue.remove(e);
        return e;
    }

    /**
     * Removes the first occurrence of the data from the queue.
     */
    public void remove(Object data) {
        // Only the first match in priority order is removed; later entries with equal data stay
        // queued.
        for (Iterator i = iterator(); i.hasNext(); ) {
            if (ObjectUtil.equals(data, ((Entry)i.next()).getData())) {
                i.remove();
                return;
            }
        }
    }

    /**
     * Returns the current size of the queue.
     * @return the size.
     */
    public int size() {
        return mQueue.size();
    }

    /**
     * Returns an iterator for the queue.
     */
    public Iterator iterator() {
        return mQueue.iterator();
    }

    /**
     * Returns a string with the current elements of the queue listed out.
     */
    public String toString() {
        return CollectionUtil.toString(mQueue, "", ",");
    }
}
