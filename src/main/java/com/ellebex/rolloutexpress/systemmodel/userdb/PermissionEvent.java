package com.ellebex.rolloutexpress.systemmodel.userdb;

import java.util.EventObject;

/**
 * This class represents an event on a permission.
 *
 */
public class PermissionEvent
        extends EventObject
{
    /**
     * Construct an event on the specified permission.
     */
    public PermissionEvent(PermissionID source)
    {
        // The constructor takes only a PermissionID, so the cast in getPermissionID always holds.
        super(source);
    }
    
    // this is really just a subtype of EventObject
    // that allows us to enforce the source type of
    // the super class.
    public PermissionID getPermissionID()
    {
        return (PermissionID) getSource();
    }
    
}
