/*
 * Holds ResourceIDs in a TypedSet and turns them into queries for their RsrcInfo records.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * This class represents a typed set of ResourceIDs.
 *
 */
public class ResourceIDSet
            extends    TypedSet
            implements IDResolvingTypedSet
{   //<ResourceID>
    public ResourceIDSet() {}

    public ResourceIDSet(Collection c) {
        addAll(c); // fails if c doesn't contain ResourceIDs
    }

    /**
     * Returns a ResourceID[] rather than Object[], so callers can cast the result.
     */
    public Object[] toArray() {
        return toIDArray();
    }

    private static final ResourceID[] EMPTY_ARR = new ResourceID[0];

    public ResourceID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }

    public ResourceID[] toIDArray(ResourceID[] arr) {
        return (ResourceID[]) super.toArray(arr);
    }

    protected void checkElement(Object obj) {
        // A non-ResourceID element fails this cast with ClassCastException; a null passes the cast
        // and is then rejected.
        ResourceID id = (ResourceID)obj;

        if (id == null) {
            throw new NullPointerException();
        }
    }

    public MultiRsrcInfoQuery getByIDsQuery() {
        return MultiRsrcInfoQuery.byIDs(toIDArray());
    }

    /**
     * Uses the no-filter variant of the by-ID query, unlike getByIDsQuery.
     */
    public MultiSelectableObjectQuery resolveIDs() {
        return MultiRsrcInfoQuery.byIDsNoFilter(toIDArray());
    }

}
