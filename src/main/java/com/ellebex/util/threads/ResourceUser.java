package com.ellebex.util.threads;

/**
 * Object is informed that the access to the resource has been granted and has
 * been released.
 * 
 * 
 *
 */
public interface ResourceUser
{
    
    /**
     * Notification that the resource was acquired.
     * 
     * @param   aRManager   Resource manager that aquired resource.
     * @param   aRID        Resouce IDP that identifies resource that was
     * acquired.
     * 
     */
    public void acquired(ResourceManager aRManager,
                                ResourceID aRID,
                                Object aResourceInstance);

    /**
     * Notification that the resource was released.
     * 
     * @param   aRManager   Resource manager that released resource.
     * @param   aRID        Resouce IDP that identifies resource that was
     * released.
     */
    public void released(ResourceManager aRManager,
                                ResourceID aRID,
                                Object aResourceInstance);
    
}
