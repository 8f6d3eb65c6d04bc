package com.ellebex.rolloutexpress.persist;

/**
 Implemented by objects supporting the "standard object" behavior:
 a persistent identity, a name, a description and a visibility.
 */
public interface StandardObject extends UsingObject
{
    /**
     Provides access to the persistent identity of this object.
     */
    public ObjectID getObjectID();        
    
    /**
     Provides access to the name of this object.
     */
    public String getName();
    
    /**
     Provides access to the description of this object.
     */
    public String getDescription();
    
    /**
     * Provides access to the visibility of this object.
     */
    public Visibility getVisibility();    
}
