package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.executor.query.MultiRunningPlanQuery;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * Typed set of TaskID objects.
 *
 * @see com.ellebex.rolloutexpress.executor.TaskID
 */
public class TaskIDSet extends TypedSet implements IDResolvingTypedSet {

    /**
     * Constructs an empty TaskIDSet.
     */
    public TaskIDSet() {}

    /**
     * Constructs a TaskIDSet that contains all the ID's in the
     * given <tt>Collection</tt>.
     *
     * @param c The Collection holding ID's to add to this TaskIDSet.
     */
    public TaskIDSet(Collection c) {
        addAll(c);
    }

    // inherit javadoc
    public Object[] toArray() {
        // Returns a TaskID[], so callers may cast the result.
        return toIDArray();
    }

    private static final TaskID[] EMPTY_ARR = new TaskID[0];

    // inherit javadoc
    public TaskID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }

    // inherit javadoc
    public TaskID[] toIDArray(TaskID[] arr) {
        return (TaskID[]) super.toArray(arr);
    }

    // inherit javadoc
    protected void checkElement(Object obj) {
        // The cast rejects an element that is not a TaskID with ClassCastException. A null element
        // gets NullPointerException.
        TaskID id = (TaskID)obj;
        if (id == null) {
            throw new NullPointerException();
        }
    }
    
    public MultiSelectableObjectQuery resolveIDs() {
        // IDs resolve to running-plan records, not to task info.
        return MultiRunningPlanQuery.byTaskIDs(toIDArray());
    }
}
