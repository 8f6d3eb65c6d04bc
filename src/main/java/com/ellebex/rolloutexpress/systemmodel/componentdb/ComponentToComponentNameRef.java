package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.NameRef;

/**
 * This class contains the name ref objects.
 */

class ComponentToComponentNameRef extends NameRef
{
    /** Used to stamp newly created instances with a unique object id */
    private static class IDFactory extends ObjectIDFactory
    {
        public ObjectID newInstance (String inID)
        {
            // Only the String constructor exists on this ID type, so every id is created from a
            // string.
            return new ID(inID);
        }
    }

    /** Used to make the ComponentToComponentNameRef ID unique with respect to CategoryToCategoryLink instances */
    private static class ID extends ObjectID
    {
        private ID(String inID)
        {
            super(inID);
        }
    }

    /** Zero-arg constructor used to create a new instance of
        this object via reflection. */
    private ComponentToComponentNameRef()
    {
        super();
    }

    /** Implements abstract method from base class */
    public ObjectID getParentObjectID ()
    {
        // Only the parent is a typed ComponentID. The child is named through the ChildName and
        // ChildPath columns of the table.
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

    /** The parent object */
    private ComponentID mParentID;
}
