/*
 * A set of component variable settings IDs that rejects null elements and converts to a typed
 * array or to a query for all its IDs.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

public class ComponentVariableSettingsIDSet extends TypedSet {
    ////////// CONSTRUCTORS //////////
    public ComponentVariableSettingsIDSet() {}
    public ComponentVariableSettingsIDSet(Collection c) { addAll(c); }

    ////////// ACCESSORS //////////
    public Object[] toArray() { return toIDArray(); }
    /**
     * A shared zero-length array passed to toArray(arr) only to give the result its element type.
     */
    private static final ComponentVariableSettingsID[] EMPTY_ARR =
            new ComponentVariableSettingsID[0];
    public ComponentVariableSettingsID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }
    public ComponentVariableSettingsID[] toIDArray(
            ComponentVariableSettingsID[] arr) {
        return (ComponentVariableSettingsID[]) super.toArray(arr);
    }

    ////////// MODIFIERS //////////
    protected void checkElement(Object obj) {
        // The cast throws ClassCastException for any other element type. Null is rejected
        // explicitly because casting null succeeds.
        ComponentVariableSettingsID id = (ComponentVariableSettingsID) obj;
        if (id == null) { throw new NullPointerException(); }
    }

    ////////// FACTORIES //////////
    public MultiComponentVariableSettingsQuery getByIDsQuery() {
        // The query is built from an array of the IDs held at the time of the call.
        return MultiComponentVariableSettingsQuery.byIDs(toIDArray());
    }
}
