package com.ellebex.rolloutexpress.persist;

/**
 * Base interface for PMs that are using resources. This
 * allows us to print out exceptions describing why a resource
 * couldn't be deleted.
 */
public interface UsingObject          
{
    /**
     * returns the name of the object that is using the resource.
     */
    public String getName();

    /**
     * returns the description of the object that is using the resource.
     */
    public String getDescription();

    /**
     * returns the objectID of the object that is using the resource.
     */
    public ObjectID getObjectID();
}
