package com.ellebex.rolloutexpress.hierarchies.compexport.status;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;

/**
 * CompComplete.java
 */
public class CompComplete extends CompStatus {

    private ComponentID mComponentID;

    private CompComplete() { }

    /**
     * Make a new status instance for completion of a component
     * check-in.
     *
     * @param endTime The system date-time when this component check-in
     * completed.
     * @param comp the new component that was checked in
     */
    public CompComplete(long endTime, Component comp) {
        super(endTime);
        // Only the ID is kept, not the Component. comp must not be null.
        mComponentID = comp.getID();
    }

    public ComponentID getComponentID() {
        return mComponentID;
    }
}
