package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.Link;

/**
 * Link persistent object to hold the relation of a folder ID to another folder ID 
 *
 */
public class FolderToFolderLink extends Link
{
    private FolderToFolderLink()
    {
        super();
    }

    /**
     * Builds this link's ID objects from their string form.
     */
    private static class IDFactory extends ObjectIDFactory
    {
        public ObjectID newInstance( String id )
        {
            return new ID(id);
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
    
    /** 
     * return the object ID of the "Parent" object
     */
    public ObjectID getParentObjectID()
    {
    	// ObjectID form of the parent, for code that only knows Link. trSaveMS reads ancestors
    	// this way.
    	return getParentID();
    }

    /** 
     * return the folder ID of the "Parent" object
     */
    public FolderID getParentID()
    {
        return mParentID;
    }
    /**
     * Private, so a link's ends cannot be changed through this class.
     */
    private void setParentID(FolderID parentID)
    {
        mParentID = parentID;
    }
    private FolderID mParentID;

    /** 
     * return the object ID of the "Child" object
     */
    public ObjectID getChildObjectID()
    {
    	// ObjectID form of the child, for code that only knows Link.
    	return getChildID();
    }

    /** 
     * return the folder ID of the "Child" object
     */
    public FolderID getChildID()
    {
        return mChildID;
    }
    private void setChildID(FolderID childID)
    {
        mChildID = childID;
    }
    private FolderID mChildID;
}
