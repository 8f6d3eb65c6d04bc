package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 *  Set for the ComponentID class.
 *
 *
 */
public class ComponentIDSet
               extends TypedSet
               implements IDResolvingTypedSet {

    /**
     *  Create an empty set.
     */
    public ComponentIDSet() {
    }

    /**
     *  Create a set from an existing collection.
     */
    public ComponentIDSet(Collection c) {
        addAll(c);
    }

    /**
     *  Returns an array of ComponentID objects inside this set.
     *  OK to use in this class because the elements were typechecked
     *  at the point of addition.
     */
    public Object[] toArray() {
        // Returns a ComponentID[] rather than Object[], so callers may cast the result to
        // ComponentID[].
        return toIDArray();
    }

    private static final ComponentID[] EMPTY_ARR = new ComponentID[0];

    /**
     *  Returns an array of ComponentID objects inside this set.
     */
    public ComponentID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }

    /**
     *  Returns an array of ComponentID objects inside this set.
     */
    public ComponentID[] toIDArray(ComponentID[] arr) {
        return (ComponentID[])super.toArray(arr);
    }


    protected void checkElement(Object obj) {
        // The cast rejects non-ComponentID elements with ClassCastException. Null passes a cast,
        // so it is rejected explicitly.
        ComponentID id = (ComponentID)obj;
        if (id == null) throw new NullPointerException();
    }


    public MultiComponentQuery getByIDsQuery() {
        return MultiComponentQuery.byIDs(this);
    }


    /**
     *  @return A MultiSelectableObjectQuery which will resolve all IDs
     *          in this set (in version desc order).
     */
    public MultiSelectableObjectQuery resolveIDs() {
        MultiComponentQuery query = getByIDsQuery();
        // Newest version first.
        query.setObjectOrder(ComponentOrder.BY_VERSION_DESC);
        return query;
    }
}
