/*
 * Holds a set of plugin IDs that can be returned as a PluginID array and resolved into a
 * MultiPluginQuery over those IDs; resolveIDs and getByIDsQuery both build that query from
 * toIDArray.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * A set of {@link PluginID PluginIDs}.  Contains a query for retrieving
 * all objects referenced by the IDs in the set.
 */
public class PluginIDSet
    extends TypedSet
    implements IDResolvingTypedSet
{
    /** Constructor */
    public PluginIDSet() {
        super();
    }

    /** Constructor */
    public PluginIDSet(Collection c) {
        super();
        addAll(c);
    }


    public Object[] toArray() {
        return toIDArray();
    }

    /**
     * Zero-length array that only supplies the PluginID[] element type to toArray; with no slots,
     * it can be shared by every call.
     */
    private static final PluginID[] EMPTY_ARR = new PluginID[0];

    public PluginID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }

    public PluginID[] toIDArray(PluginID[] arr) {
        return (PluginID[])super.toArray(arr);
    }


    /**
     * The cast throws ClassCastException for anything other than a PluginID, and a null is
     * rejected explicitly.
     */
    protected void checkElement(Object obj) {
        PluginID id = (PluginID)obj;
        if (id == null) {
            throw new NullPointerException();
        }
    }


    public MultiPluginQuery getByIDsQuery() {
        return MultiPluginQuery.byIDs(toIDArray());
    }

    // implementation of IDResolvingTypedSet
    public MultiSelectableObjectQuery resolveIDs() {
        return getByIDsQuery();
    }

}
