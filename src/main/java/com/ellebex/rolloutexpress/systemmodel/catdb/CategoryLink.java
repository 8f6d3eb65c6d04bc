/*
 * Specializes Link so its parent end is a CategoryID, and getParentObjectID returns that category
 * ID for the category-to-object link.
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.util.Link;

public abstract class CategoryLink
    extends Link
{
    public ObjectID getParentObjectID() {
        return getParentID();
    }
    
    public CategoryID getParentID() {
        return mParentID;
    }
    
    private void setParentID(CategoryID inParentID) {
        mParentID = inParentID;
    }
    
    private CategoryID mParentID;

}
