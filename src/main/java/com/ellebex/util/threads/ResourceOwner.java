package com.ellebex.util.threads;

/**
 * Used to inform something else that a resouce has been registered and
 * unregistered.
 * 
 *
 */
public interface ResourceOwner
{
    /**
     * Method called by Resource manager when a resource has been
     * registered.
     */
    public void registered(ResourceManager aResourceManager, ResourceID pID);
    /**
     * Method called by Resource manager when a resource has been
     * unregistered.
     */

    public void unregistered(ResourceManager aResourceManager, ResourceID pID);
}
