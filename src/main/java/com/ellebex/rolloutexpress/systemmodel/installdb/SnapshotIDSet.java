/*
 * Keeps a set of SnapshotIDs that never holds null. Arrays come out typed as SnapshotID[], even
 * through the plain toArray. resolveIDs turns the whole set into one query that selects the
 * matching snapshots.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

public class SnapshotIDSet extends TypedSet implements IDResolvingTypedSet {
    public SnapshotIDSet()
    {
	super();
    }

    public SnapshotIDSet(Collection c)
    {
      addAll(c);
    }
    
    public Object[] toArray()
    {
        return toIDArray();
    }
    
    private final static SnapshotID[] EMPTY_ARR = new SnapshotID[0];
    
    public SnapshotID[] toIDArray()
    {
        return toIDArray(EMPTY_ARR);
    }
    
    public SnapshotID[] toIDArray(SnapshotID[] arr)
    {
        return (SnapshotID[]) super.toArray(arr);
    }

    protected void checkElement(Object obj)
    {
        // The cast runs before the null test: a non-SnapshotID element fails with
        // ClassCastException, while null passes the cast and then fails with NullPointerException.
        SnapshotID o = (SnapshotID) obj;
        if (o == null) 
        {
            throw new NullPointerException();
        }
    }

    public MultiSelectableObjectQuery resolveIDs() {
	return MultiSnapshotQuery.byIDs(toIDArray());
    }
}
