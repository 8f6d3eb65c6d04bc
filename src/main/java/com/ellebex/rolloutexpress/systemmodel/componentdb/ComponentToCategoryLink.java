package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLink;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLinkTable;

/**
 * Links a category to a component. The child is a ComponentID, and the parent is handled by
 * CategoryLink.
 */
class ComponentToCategoryLink extends CategoryLink
{
    /** Used to stamp newly created instances with a unique object id */
    private static class IDFactory extends ObjectIDFactory
    {
        static
        {
            // Runs once, when IDFactory is first initialized. It pairs this link table with the
            // component table in CategoryLinkTable's registry.
            CategoryLinkTable.registerTable (ComponentToCategoryLinkTable.DEFAULT, ComponentImplTable.DEFAULT);
        }
    
        public ObjectID newInstance (String inID)
        {
            // IDs are made as the nested ID type, which is what keeps them apart from other link
            // IDs.
            return new ID(inID);
        }
    }

    /** Used to make the CategoryLink ID unique with respect to ComponentToComponentLink instances */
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
    private ComponentToCategoryLink()
    {
        super();
    }

    /** Implements abstract method from base class */
    public ObjectID getChildObjectID ()
    {
        // The base class sees the child only as a plain ObjectID.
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
    
    private ComponentID mChildID;
}
