package com.ellebex.rolloutexpress.systemmodel.userdb;

import java.util.EventListener;

/**
 * API for receiving notifications about changes to the group collection.
 */
public interface GroupListener
    extends EventListener
{
    /**
     * Invoked when a new group has been added.
     */
    void groupAdded(GroupEvent inEvent)
        throws InvalidChangeException;

    /**
     * Invoked when the properties, members, groups, or permissions of a
     * group have been modified.
     */
    void groupModified(GroupEvent inEvent)
        throws InvalidChangeException;

    /**
     * Invoked when a group has been removed.
     */
    void groupRemoved(GroupEvent inEvent)
        throws InvalidChangeException;
}
