package com.ellebex.util.threads;

import com.ellebex.util.ObjectUtil;

/**
 * Object used and created internaly by the ResourceManager class to
 * represent a single resource user and item.
 *
 *
 */
class ResourceUserItem
{
    //
    // members
    //
    
    private ResourceUser    mUser;
    private Object          mItem;
    /**
     * Nesting depth of this record. The record is released when it falls to 0.
     */
    private int             mLevel;


    //
    // constructors
    //
    public ResourceUserItem(ResourceManager aManager,
                            ResourceID      aID,
                            Resource        aResource,
                            ResourceUser    aUser)
        throws Exception
    {
        mUser = aUser;
        // The acquire that creates the record counts as the first level.
        mLevel = 1;
        // The resource is acquired here. If this throws, no record exists and the user is never
        // told.
        mItem = aResource.acquire();
        getUser().acquired(aManager, aID, getItem());
    }


    //
    // methods
    //
    public ResourceUser getUser()
    {
        return mUser;
    }
    public Object getItem()
    {
        return mItem;
    }

    public boolean matchesUser(ResourceUser aUser)
    {
        // Users are matched with equals, so mUser must not be null.
        return mUser.equals(aUser);
    }
    public boolean matchesItem(Object aItem)
    {
        return ObjectUtil.equals(mItem, aItem);
    }

    public int getLevel()
    {
        return mLevel;
    }
    public void setLevel(int aLevel)
    {
        mLevel = aLevel;
    }

    /**
     * If an exception is thrown it is raised, the resource has not been
     * released and should be forced to a proper state.  This is because, the
     * the caller does not undestand the user/item pair associated with this
     * resource.
     * 
     * 
     * @param   aManager
     * @param   aRID
     * @param   aResource
     *
     * @exception   Exception
     */
    public void release(ResourceManager aManager,
                        ResourceID aRID,
                        Resource aResource)
        throws Exception
    {
        try
        {
            // The user is told of the release even when the resource throws, so it never goes on
            // believing it holds the item.
            aResource.release(getItem());
        }
        finally
        {
            getUser().released(aManager, aRID, getItem());
        }
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append('(');
        result.append(getUser());
        result.append(',');
        result.append(getItem());
        result.append(',');
        result.append(getLevel());
        result.append(')');
        // Format is (user,item,level), for example "(u,null,2)" for a Sema-backed record.
        return result.toString();
    }

}
