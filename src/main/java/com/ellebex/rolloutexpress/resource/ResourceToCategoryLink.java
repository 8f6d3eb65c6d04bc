/*
 * Links a resource to a category, holding the child ResourceID and exposing it both typed and as a
 * plain ObjectID. The nested IDFactory's static block registers the link table with the resource
 * table in CategoryLinkTable, which happens when IDFactory is first initialized.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLink;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLinkTable;

public class ResourceToCategoryLink extends CategoryLink
{
    private ResourceToCategoryLink()
    {
        super();
    }
    private static class IDFactory extends ObjectIDFactory
    {
        public ObjectID newInstance(String id)
        {
            return new ID(id);
        }
        static {
            ResourceToCategoryLinkTable linkTable = ResourceToCategoryLinkTable.DEFAULT;
            CategoryLinkTable.registerTable(linkTable, ResourceTable.DEFAULT);
        }
    }

    private static class ID extends ObjectID
  {
        private ID()
        {
            super();
        }
        private ID(String id)
        {
            super(id);
        }

    }
    private ResourceID mChildID;
    /**
     * Serves the generic CategoryLink view by delegating to the typed getter.
     */
    public ObjectID getChildObjectID()
    {
        return getChildID();
    }
    public ResourceID getChildID()
    {
        return mChildID;
    }
    private void setChildID(ResourceID childID)
    {
        mChildID = childID;
    }

}
