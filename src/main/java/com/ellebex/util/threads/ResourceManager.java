package com.ellebex.util.threads;

import com.ellebex.util.string.StringUtil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The resource manager.  Basicly an associate of identifier (the key to a
 * hash table) and resource ([the resource manager can store itself as a 
 * resource, but requires the identifier (the key object) to be known] hence 
 * this will not detect self deadlock].
 *
 *
 */
public class ResourceManager
{
    //
    // Static Constants
    //

    /**
     * Message for empty message.
     */
    private static final String EMPTY_MANAGER = "<Manager is empty>";
    
    //
    // Static Members
    //

    /**
     * Used to create new IDs.
     */
    private static long mNextNewID;


    //
    // Members
    //

    /**
     * Resources indexed by ResourceIDs.
     */
    private Hashtable mWrappers;


    //
    // Constructors
    //

    /**
     * Public constructor.
     */
    public ResourceManager()
    {
        // Hashtable methods lock the table itself, which is the same monitor the synchronized
        // blocks below use.
        mWrappers = new Hashtable();
    }

    
    //
    // Private Methods
    //

    /**
     * Looks for the ResourceWrapper keyed by the given ID.
     *
     * @param   ID      Key used to lookup resource wrapper.
     *
     * @return  associated wrapper.
     *
     * @exception   IllegalArgumentException When the given ID 
     * isn't found.
     */
    private ResourceWrapper getWrapper(ResourceID ID)
    {
        // A null ID makes Hashtable.get throw NullPointerException.
        ResourceWrapper w = (ResourceWrapper)mWrappers.get(ID);
        if(w != null)
        {
            return w;
        }
        
        // This always throws. The return below only satisfies the compiler.
        PackageInfo.throwUnknownResource(ID);
        return null;
    }

    //
    // Public Methods
    //

    /**
     * Generates a new resource ID.
     * 
     * @return a generated resource ID.
     */
    public synchronized static ResourceID generateResourceID()
    {
        // The counter is static, so IDs such as "R0" and "R1" are unique across all managers
        // loaded by the same class loader.
        return new ResourceID("R" + (mNextNewID++));
    }

    /**
     * Tests whether the manager has a resource associated with the given
     * ResourceID. 
     * 
     * @param   ID  The lookup identifier.
     */
    public boolean hasResource(ResourceID ID)
    {
        // A null ID throws NullPointerException, as Hashtable does not accept null keys.
        return mWrappers.get(ID) != null;
    }
    
    /**
     * Lookup registered resource keyed by the given ID.
     * 
     * @param   ID  The lookup identifier.
     *
     * @return  the resource.
     */
    public Resource getResource(ResourceID ID)
    {
        return getWrapper(ID).getResource();
    }

    /**
     * Registers the given resource with this manager using the given
     * ID for lookup.  A resource already registered with the same ID
     * is replaced.
     * 
     * @param   ID          The lookup identifier.
     * @param   aResource   The aResource.
     * @param   pOwner      Owner of resource.
     */
    public void register(ResourceID ID, Resource aResource, ResourceOwner pOwner)
    {
        // The owner is told before storing, so if registered throws, nothing is stored. Replacing
        // an existing ID does not unregister the old wrapper, and its owner gets no unregistered
        // call.
        ResourceWrapper w = new ResourceWrapper(aResource, pOwner);
        w.register(this, ID);
        mWrappers.put(ID, w);
    }

    /**
     * Registers the given resource with this manager.
     * 
     * @param   aResource   The aResource.
     * @param   pOwner      Owner of resource.
     *
     * @return  the resource ID.
     */
    public ResourceID register(Resource aResource, ResourceOwner pOwner)
    {
        // Generated IDs never collide with each other, but a caller-chosen ID passed to the other
        // register can still equal one.
        ResourceID ID = generateResourceID();
        register(ID, aResource, pOwner);
        return ID;
    }
    

    /**
     * Unregisters registered resource keyed by the given ID.
     * 
     * @param   ID      The lookup identifier.
     *
     * @exception   Exception
     */
    public void unregister(ResourceID ID)
        throws Exception
    {
        // The lock keeps release(ResourceUser) and toString from enumerating the table while this
        // entry goes away.
        synchronized (mWrappers)
        {
            ResourceWrapper w = getWrapper(ID);
            try
            {
                // The entry is removed even if unregistering throws, so a failing owner or release
                // leaves no half-unregistered entry.
                w.unregister(this, ID);
            }
            finally
            {
                mWrappers.remove(ID);
            }
        }
    }


    /**
     * Acquires a registered resource kyed by the given ID.
     * 
     * @param   ID      The lookup identifier.
     * @param   pUser   The user making the request.
     *
     * @return  a thread specific instance of the resourced to release with.
     *
     * @exception   Exception
     */
    public Object acquire(ResourceID ID, ResourceUser pUser)
        throws Exception

    {
        // The table lock is not held here, so a blocking Resource.acquire does not stall other
        // calls on this manager.
        return getWrapper(ID).acquire(this, ID, pUser);
    }

    /**
     * Acquires a registered resource keyed by given aID or keyed by the given
     * aNestedObject, this is so the thread specific instance of the resource
     * is used for multiple acquires of the saem resource.
     * 
     * @param   ID      The lookup identifier.
     * @param   pUser   The user making the request.
     * @param   aNestedObject   Nested Object of the thread specific
     * instance of the resource.
     *
     * @return  a thread specific instance of the resourced to release with.
     *
     * @exception   Exception
     */
    public Object acquireNested(ResourceID ID,
                                ResourceUser pUser,
                                Object aNestedObject)
        throws Exception
    {
        // An existing record counts only if both the user and the instance match. Otherwise a new
        // record is acquired.
        return 
            getWrapper(ID).acquireNested(this, ID, pUser, aNestedObject);
    }

    /**
     * Acquires a registered resource keyed by the given ID.  If the user
     * already holds the resource under the same ID, the nesting level is
     * increased and the same instance is returned; otherwise the resource
     * is acquired.
     * 
     * @param   ID      The lookup identifier.
     * @param   pUser   The user making the request.
     *
     * @return  a thread specific instance of the resourced to release with.
     *
     * @exception   Exception
     */
    
    public Object acquireNested(ResourceID ID,
                                ResourceUser pUser)
        throws Exception
    {
        // Any record of this user counts, whatever its instance. Otherwise a new record is
        // acquired.
        return getWrapper(ID).acquireNested(this, ID, pUser);
    }


    /**
     * Releases a registered resource keyed by the given ID, if the thread
     * specific instance of the resource represented by the Object being 
     * released matches the thread specific instance of the resource used to
     * acquire associated with the ID.
     * 
     * @param   ID      The lookup identifier.
     * @param   pUser   The user making the request.
     * @param   aSpecificResourceInstance   The thread specific instance of the
     * resource associated with the identifier.
     */
    public void release(ResourceID ID,
                        ResourceUser pUser,
                        Object aSpecificResourceInstance)
        throws Exception
    {
        // If no record of this user holds this instance, the call does nothing and throws nothing.
        getWrapper(ID).release(this, ID, pUser, aSpecificResourceInstance);
    }

      
    /**
     * Releases a registered resource keyed by the given ID, if the thread
     * specific instance of the resource represented by the Object being 
     * released matches the thread specific instance of the resource used to
     * acquire associated with the ID.  Each call to this method 
     * should have been preceded with 0 or more calls to 
     * <code>acquiredNested</code>.
     * 
     * @param   ID      The lookup identifier.
     * @param   pUser   The user making the request.
     * @param   aSpecificResourceInstance   The thread specific instance of the
     * resource associated with the identifier.
     */
    public void releaseNested(ResourceID ID,
                              ResourceUser pUser,
                              Object aSpecificResourceInstance)
        throws Exception
    {
        // The matching record drops one level and is released only when it reaches 0.
        getWrapper(ID).releaseNested(this, ID, pUser, aSpecificResourceInstance);
    }

    /**
     * Releases every instance of the registered resource keyed by the given
     * ID that is held by the given user.
     * 
     * @param   ID      The lookup identifier.
     * @param   pUser   The user making the request.
     */
    public void release(ResourceID ID,
                        ResourceUser pUser)
        throws Exception
    {
        // Releases every record of this user at once, whatever its nesting level.
        getWrapper(ID).release(this, ID, pUser);
    }

    /**
     * Decreases the nesting level of every instance of the registered
     * resource keyed by the given ID that is held by the given user,
     * releasing those that reach level 0.
     * 
     * @param   ID      The lookup identifier.
     * @param   pUser   The user making the request.
     */
    public void releaseNested(ResourceID ID,
                              ResourceUser pUser)
        throws Exception
    {
        // Each of this user's records drops one level, and those that reach 0 are released.
        getWrapper(ID).releaseNested(this, ID, pUser);
    }
    
    
    /**
     * Releases all registered resources that this resource user has locked.
     * 
     * @param   pUser   The user making the request.
     */
    public void release(ResourceUser pUser)
        throws Exception
    {
        // The table lock is held while every resource is released. The first exception stops the
        // loop, so later resources stay held by this user.
        synchronized (mWrappers)
        {
            Enumeration e = mWrappers.keys();
            while(e.hasMoreElements())
            {
                ResourceID ID = (ResourceID)e.nextElement();
                ResourceWrapper w = (ResourceWrapper)mWrappers.get(ID);
                w.release(this, ID, pUser);
            }
        }
    }

    
    /**
     * Gets the content of this manager.
     *
     * @return  the resource mappings ([#]:[\[IDobjectToString\]])
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        
        // Locked so the entries cannot change while being listed.
        synchronized (mWrappers)
        {
            if(mWrappers.size() > 0)
            {
                Enumeration e = mWrappers.keys();
                while(e.hasMoreElements())
                {
                    ResourceID ID = (ResourceID)e.nextElement();
                    result.append(ID);
                    result.append(':');
                    result.append(((ResourceWrapper)mWrappers.get(ID)).toString());
                    // Separators go only between entries. For example, "R0:[...]" then a new line,
                    // then "R1:[...]", with none after the last.
                    if(e.hasMoreElements())
                    {
                        result.append(StringUtil.LINE_SEPARATOR);
                    }
                }
            }
            else
            {
                // An empty manager prints a placeholder instead of an empty string.
                result.append(EMPTY_MANAGER);
            }
        }
        
        return result.toString();
    }

}
