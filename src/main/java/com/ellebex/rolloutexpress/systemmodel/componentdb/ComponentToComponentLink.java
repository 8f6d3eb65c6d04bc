package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.Link;

/**
 * Represents an aggregation relationship between a Component and another
 * Component. 
 */
class ComponentToComponentLink extends Link
{
    /** Used to stamp newly created instances with a unique object id */
    private static class IDFactory extends ObjectIDFactory
    {
        /**
         * Produces the nested ID type, so ids of these links differ by type from other ObjectIDs.
         */
        public ObjectID newInstance (String inID)
        {
            return new ID(inID);
        }
    }

    /** Used to make the ComponentToComponentLink ID unique with respect to CategoryToCategoryLink instances */
    private static class ID extends ObjectID
    {
        private ID()
        {
        }

        private ID(String inID)
        {
            super(inID);
        }
    }
    
    /** Zero-arg constructor used to create a new instance of 
        this object via reflection. */
    private ComponentToComponentLink()
    {
        super();
    }

    /** Implements abstract method from base class */
    public ObjectID getParentObjectID ()
    {
        // Both ends of this link are ComponentIDs. The base class sees them only as ObjectIDs.
        return getParentID();
    }

    public ComponentID getParentID ()
    {
        return mParentID;
    }

    private void setParentID (ComponentID inValue)
    {
        mParentID = inValue;
    }

    /** Implements abstract method from base class */
    public ObjectID getChildObjectID ()
    {
        // Same narrowing as the parent: the child is a ComponentID exposed as an ObjectID.
        return getChildID();
    }

    public ComponentID getChildID ()
    {
        return mChildID;
    }

    private void setChildID (ComponentID inValue)
    {
        mChildID = inValue;
    }
    
    private ComponentID mParentID;
    private ComponentID mChildID;
}
