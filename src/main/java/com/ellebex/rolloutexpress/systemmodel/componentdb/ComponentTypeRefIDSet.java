/*
 * Holds ComponentTypeRefIDs and turns them into a query for the matching component type refs;
 * resolveIDs builds that by-IDs query and sorts its results ascending by scheduling order.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * Set of ComponentTypeRefIDs.
 *
 */
public class ComponentTypeRefIDSet extends TypedSet
                                   implements IDResolvingTypedSet
{
    //==========================================================================
    // Construction

    public ComponentTypeRefIDSet() {
        super();
    }

    public ComponentTypeRefIDSet(Collection c) {
        addAll(c);
    }


    //==========================================================================
    // Accessors/mutators

    public Object[] toArray()
    {
        // Returns the typed ComponentTypeRefID array rather than a plain Object array, so callers
        // can cast the result.
        return toIDArray();
    }

    /**
     * Zero-length array that only tells super.toArray which element type to produce.
     */
    private static final ComponentTypeRefID[] EMPTY_ARR = new ComponentTypeRefID[0];

    public ComponentTypeRefID[] toIDArray()
    {
        return toIDArray(EMPTY_ARR);
    }

    public ComponentTypeRefID[] toIDArray(ComponentTypeRefID[] arr)
    {
        return (ComponentTypeRefID[]) super.toArray(arr);
    }

    protected void checkElement(Object obj)
    {
        // The cast throws ClassCastException for any other type, while null passes the cast and is
        // then rejected by the explicit check.
        ComponentTypeRefID id = (ComponentTypeRefID) obj;
        if (id == null) {
            throw new NullPointerException();
        }
    }

    public MultiComponentTypeRefQuery getByIDsQuery()
    {
        return MultiComponentTypeRefQuery.byIDs(toIDArray());
    }

    public MultiSelectableObjectQuery resolveIDs()
    {
        MultiComponentTypeRefQuery query = getByIDsQuery();
        // Results come back sorted by ascending scheduling order rather than by ID.
        query.setObjectOrder(ComponentTypeRefOrder.BY_ORDER_ASC);
        return query;
    }

}
