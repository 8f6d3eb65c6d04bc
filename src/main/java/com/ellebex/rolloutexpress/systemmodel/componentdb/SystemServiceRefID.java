package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectCache;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

import java.security.AccessControlException;

/**
 * The {@link ObjectID} for a {@link SystemServiceRef SystemServiceRef}.
 */
public class SystemServiceRefID extends ObjectID
{
  /**
     * Required no-arg constructor for persistence.  Not intended for use.
     *
     */
    private SystemServiceRefID()
    {
        // exists only for persistence purposes.
    }

    /**
     * The constructor called by the ObjectIDFactory for ObjectID generation.
     * This constructor is not for public use.
     *
     * @param inID  the prebuilt ID for this SystemServiceRefID.
     *
     */
    public SystemServiceRefID(String inID)
    {
        super(inID);
    }

    /**
     * Returns an Query for use in selecting the SystemServiceRef 
     * represented by this ID.
     *
     * @return  a SingleSystemServiceRefQuery.
     *
     */
    public SingleSystemServiceRefQuery getByIDQuery()
    {
        return new SingleSystemServiceRefQuery(this);
    }
    
    /**
     * Selects the stored ref, so the component query follows the persisted installed component and
     * not unsaved edits on some other copy.
     */
    private SingleComponentQuery getComponentQuery()
      throws RPCException, PersistenceManagerException
    {
      SystemServiceRef  ref = getByIDQuery().select();

      return SingleComponentQuery.byRef(ref.getInstalledComponentRef());
    }

    /**
     * Convenience method for getting a new SystemServiceRefID.
     *
     * @return  a new ID for use in a new SystemServiceRef.
     *
     */
    public static SystemServiceRefID generateID()
    {
        // The cast holds because ID_FACTORY builds IDs through IDFactory.newInstance, which only
        // ever returns a SystemServiceRefID.
        return (SystemServiceRefID)ID_FACTORY.generateObjectID();
    }

    private static final IDFactory ID_FACTORY = new IDFactory();

    /**
     * A factory for generating SystemServiceRefIDs.
     *
     */
    public static class IDFactory extends ObjectIDFactory
    {
        /**
     * @see com.ellebex.rolloutexpress.persist.ObjectIDFactory#newInstance(String)
         *
     */
    protected ObjectID newInstance(String inID)
    {
            return new SystemServiceRefID(inID);
        }
        
        /**
         * Registers a by-name cache on the Name column. It also registers the observer query so
         * that renaming or moving a component rewrites the matching rows of this table.
         */
        public void registerCaches(ClassMap classMap, ObjectCache cache)
        {
            // setup by-name cache
          SystemServiceRefImplTable t = SystemServiceRefImplTable.DEFAULT;
          
          SingleObjectCache name = 
                new SingleObjectByNameCache(cache, t.cName());
           classMap.addSingleObjectCache(name);
           
          // register observer query
          ComponentID.registerObserverQuery(
              SystemServiceRefObserverQuery.getInstance());
        }
    }

    /**
     * @see com.ellebex.rolloutexpress.persist.ObjectID#lockForUpdateMS()
     *
     */
    protected void lockForUpdateMS()
        throws PersistenceManagerException
    {
        // This override only delegates. Declaring it in this package lets SystemServiceRefImpl,
        // which is not an ObjectID subclass, call it on an ID before reading the old ref.
        super.lockForUpdateMS();
    }

    /**
     * @see com.ellebex.rolloutexpress.persist.ObjectID#findDependentObjects(DeleteSessionContext,
     *    DeleteSessionDependentContainer, DeleteSessionDependentContainer)
     *
     */
    public void findDependentObjects(DeleteSessionContext inContext, 
          DeleteSessionDependentContainer inDependentContainer,
          DeleteSessionDependentContainer inPostDependentContainer)
          throws PersistenceManagerException
    {
      // No dependents are ever added here. The only effect is a permission check against the ref's
      // plugin.
      try {
        SystemServiceRef  svce = getByIDQuery().select();
        
        // make sure that we have permission to access this
        try {
          Plugin.checkWritePermissions(svce);
        }
        catch (AccessControlException ace) {
          // A caller without write permission sees the delete refused as "object in use", with the
          // owning plugin's summary listed as the user.
          throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
              new UsingObject[] { svce.getPluginID().getByIDQuery().selectSummaryView() });
        }
      }
      catch (RPCException rpce) {
        // RPC failures while loading the ref surface as persistence errors.
        throw new PersistenceManagerException(rpce);
      }
    }

    /**
     * A one-element set, so this ID can be resolved through the set's multi-object query.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet()
      throws PersistenceManagerException
    {
      SystemServiceRefIDSet set = new SystemServiceRefIDSet();
      set.add(this);
      return set;
    }

}  // end SystemServiceRefID
