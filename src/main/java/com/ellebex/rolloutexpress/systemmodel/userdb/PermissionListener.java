package com.ellebex.rolloutexpress.systemmodel.userdb;

import java.util.EventListener;

/**
 * This is an interface for listening to permission events.
 *
 */
public interface PermissionListener
        extends EventListener
{
    /**
     * Called when a permission has been added.
     */
    public void permissionAdded(PermissionEvent event)
            throws InvalidChangeException;

    /**
     * Called when a permission has been modified.
     */
    public void permissionModified(PermissionEvent event)
            throws InvalidChangeException;

    /**
     * Called when a permission has been removed.
     */
    public void permissionRemoved(PermissionEvent event)
            throws InvalidChangeException;

}
