/*
 * Tracks, for one registered resource, which users currently hold which acquired instances and how
 * deeply each hold is nested. The manager forwards every call here. Each acquire builds a user
 * record, which acquires from the resource, and adds it to a shared list. Nested acquires and
 * releases move a record's level up or down. A record is released and dropped when its level
 * reaches 0, or straight away by a plain release. Unregistering releases the records and then
 * tells the owner.
 */
package com.ellebex.util.threads;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Wrapper for resources provided to users in the ResourceManager.
 *
 *
 */
class ResourceWrapper
{
    //
    // Members
    //

    private Resource        mResource;
    private ResourceOwner   mOwner;
    /**
     * Records of type ResourceUserItem, one per held instance. Every read and change of this list
     * synchronizes on it.
     */
    private LinkedList      mUserItems;
    
    //
    // Constructors
    //

    public ResourceWrapper(Resource aResource, ResourceOwner aOwner)
    {
        mUserItems = new LinkedList();
        mResource = aResource;
        mOwner = aOwner;
    }


    //
    // Public Methods
    //

    public Resource getResource(){return mResource;}
    public ResourceOwner getOwner(){return mOwner;}

    public void register(ResourceManager aResourceManager, ResourceID pID)
    {
        mOwner.registered(aResourceManager, pID);
    }

    /**
     * Releases held records in list order. If one release throws, that record is still removed and
     * the exception ends the loop, so later records stay in the list. The owner is told in every
     * case.
     */
    public void unregister(ResourceManager aResourceManager, ResourceID pID)
        throws Exception
    {
        // unregister the resource, this releases all the resource 'users'
        try
        {
            synchronized (mUserItems)
            {
                ListIterator i = mUserItems.listIterator();
                while(i.hasNext())
                {
                    try
                    {
                        ((ResourceUserItem)i.next()).release(aResourceManager,
                                                             pID,
                                                             getResource());
                    }
                    finally
                    {
                        // Removal sits in finally so that a record whose release threw is not kept
                        // as if it were still held.
                        i.remove();
                    }
                }
            }
        }
        finally
        {
            mOwner.unregistered(aResourceManager, pID);
        }
    }

    /**
     * Building the record calls the resource's acquire, which may block. This happens before the
     * list lock is taken, so other threads can still release records while this one waits. If
     * release also needed the lock held here, the two would wait on each other.
     */
    public Object acquire(ResourceManager aManager,
                          ResourceID aID,
                          ResourceUser aUser)
        throws Exception
    {
        // create a user record, acquires the resource, if this throws
        // an exception the exception is passed on and no 'use'
        // record is stored
        ResourceUserItem userItem =
            new ResourceUserItem(aManager, aID, getResource(), aUser);
        synchronized (mUserItems)
        {
            mUserItems.add(userItem);
        }
        return userItem.getItem();
    }
    
    /**
     * Only the first record that matches both the user and the item is nested, so it counts as
     * held one more time. If none matches, the lock is dropped and a fresh acquire adds a new
     * record, so the check and the acquire are not one atomic step.
     */
    public Object acquireNested(ResourceManager aManager,
                                ResourceID aID,
                                ResourceUser aUser,
                                Object aItem)
        throws Exception
    {
        // NOTE: we are a bit wasteful here.  We have to look for the
        //       item twice.  But this is written as safely as possible to
        //       reduce the possibility of very difficult bugs.
        //

        synchronized (mUserItems)
        {
            ListIterator i = mUserItems.listIterator();
            while(i.hasNext())
            {
                ResourceUserItem userItem = (ResourceUserItem)i.next();
                if(userItem.matchesUser(aUser) &&
                   userItem.matchesItem(aItem))
                {
                    // increase the resource use count
                    userItem.setLevel(userItem.getLevel() + 1);
                    return aItem;
                }
            }
        }

        return acquire(aManager, aID, aUser);
    }

    /**
     * Every record held by the user is raised, not just one. For example, holding A at level 1 and
     * B at level 2 gives A=2 and B=3, and B, the last match, is returned.
     */
    public Object acquireNested(ResourceManager aManager,
                                ResourceID aID,
                                ResourceUser aUser)
        throws Exception
    {
        // NOTE: we are a bit wasteful here.  We have to look for the
        //       item twice.  But this is written as safely as possible to
        //       reduce the possibility of very difficult bugs.
        //
        
        // if we aquired the object increase it's read count
        Object result = null;
        boolean incremented = false;
        synchronized (mUserItems)
        {
            ListIterator i = mUserItems.listIterator();
            while(i.hasNext())
            {
                ResourceUserItem userItem = (ResourceUserItem)i.next();
                if(userItem.matchesUser(aUser))
                {
                    userItem.setLevel(userItem.getLevel() + 1);
                    result = userItem.getItem();
                    incremented = true;
                }
            }
        }

        if(!incremented)
        {
            result = acquire(aManager, aID, aUser);
        }

        return result;
    }

    /**
     * Releases the first record matching the user and item whatever its level. A record at level 3
     * is freed in one call.
     */
    public void release(ResourceManager aManager,
                        ResourceID aID,        
                        ResourceUser aUser,
                        Object aItem)
        throws Exception
    {
        synchronized (mUserItems)
        {
            ListIterator i = mUserItems.listIterator();
            while(i.hasNext())
            {
                ResourceUserItem userItem = (ResourceUserItem)i.next();
                if(userItem.matchesUser(aUser) &&
                   userItem.matchesItem(aItem))
                {
                    try
                    {
                        userItem.release(aManager, aID, getResource());
                    }
                    finally
                    {
                        i.remove();
                    }
                    break;
                }
            }
        }
    }

    /**
     * The level is lowered once. At 0 the record is released and removed, so a record acquired
     * once and nested twice (level 3) needs three calls. The break limits the call to the first
     * match.
     */
    public void releaseNested(ResourceManager aManager,
                              ResourceID aID,        
                              ResourceUser aUser,
                              Object aItem)
        throws Exception
    {
        synchronized (mUserItems)
        {
            ListIterator i = mUserItems.listIterator();
            while(i.hasNext())
            {
                ResourceUserItem userItem = (ResourceUserItem)i.next();
                if(userItem.matchesUser(aUser) &&
                   userItem.matchesItem(aItem))
                {
                    userItem.setLevel(userItem.getLevel() - 1);
                    if(userItem.getLevel() == 0)
                    {
                        try
                        {
                            userItem.release(aManager, aID, getResource());
                        }
                        finally
                        {
                            i.remove();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Releases and removes every record held by the user whatever its level. An exception from one
     * stops the walk with the rest untouched.
     */
    public void release(ResourceManager aManager,
                        ResourceID aID,        
                        ResourceUser aUser)
        throws Exception
    {
        synchronized (mUserItems)
        {
            ListIterator i = mUserItems.listIterator();
            while(i.hasNext())
            {
                ResourceUserItem userItem = (ResourceUserItem)i.next();
                if(userItem.matchesUser(aUser))
                {
                    try
                    {
                        userItem.release(aManager, aID, getResource());
                    }
                    finally
                    {
                        i.remove();
                    }
                }
            }
        }
    }

    /**
     * Lowers each of the user's records by one and releases only those reaching 0. For example,
     * levels 1 and 2 end with the first released and the second left at 1.
     */
    public void releaseNested(ResourceManager aManager,
                              ResourceID aID,        
                              ResourceUser aUser)
        throws Exception
    {
        synchronized (mUserItems)
        {
            ListIterator i = mUserItems.listIterator();
            while(i.hasNext())
            {
                ResourceUserItem userItem = (ResourceUserItem)i.next();
                if(userItem.matchesUser(aUser))
                {
                    userItem.setLevel(userItem.getLevel() - 1);
                    if(userItem.getLevel() == 0)
                    {
                        try
                        {
                            userItem.release(aManager,aID,getResource());
                        }
                        finally
                        {
                            i.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives "[resource;owner]" when nobody holds the resource. Otherwise each record is appended
     * as "(user,item,level)" after a ';', with commas between records.
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer();

        result.append('[');
        result.append(mResource);
        result.append(';');
        result.append(mOwner);

        synchronized (mUserItems)
        {
            if(mUserItems.size() > 0)
            {
                result.append(';');
                ListIterator i = mUserItems.listIterator();
                while(i.hasNext())
                {
                    result.append(((ResourceUserItem)i.next()).toString());
                    if(i.hasNext())
                    {
                        result.append(',');
                    }
                }
            }
        }
        result.append(']');
        
        return result.toString();
    }

}
