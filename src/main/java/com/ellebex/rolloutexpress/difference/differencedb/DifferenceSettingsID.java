package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.event.query.MultiEventQuery;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.VersionedObjectID;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;

/**
 * Implementation of <code>DifferenceSettingsID</code>.
 *
 */
public class DifferenceSettingsID extends VersionedObjectID 
  implements RPCSerializable
{
  
    /** for use by ClassMap and friends
     */
    private DifferenceSettingsID ()
    {
      super();
    }

    /** instantiate from given ID String.
     */
    public DifferenceSettingsID (String inID)
    {
      super(inID);
    }


    public int updateCategories(CategoryUpdateContext inContext) throws RPCException, PersistenceManagerException
    {
      return DifferenceSettingsToCategoryLinkTable.DEFAULT.updateCategories(this, inContext);
    }

    /**
     * @return a DifferenceSettingsQuery to retrieve
     *   the named object.
     */
    public SingleDifferenceSettingsQuery getByIDQuery()
    {
      return new SingleDifferenceSettingsQuery(this);
    }

    /* Generated method follows */
    /**
     * Generate a new DifferenceSettingsID.
     */
    public static DifferenceSettingsID generateDifferenceSettingsID()
    {
      return (DifferenceSettingsID)idFactory.generateObjectID();
    }
    private static IDFactory idFactory = new IDFactory();
    /**
     * inner class which is used for creating DifferenceSettingsIDs.
     */
    private static class IDFactory extends ObjectIDFactory
    {
        protected ObjectID newInstance(String inID) 
        { 
          return new DifferenceSettingsID(inID); 
        }
        public void registerCaches(ClassMap inClassMap, ObjectCache inObjectCache)
        {
          // Registering caches only hooks DiffSettingsObserverQuery into ComponentID; the class
          // map and cache passed in go unused.
          ComponentID.registerObserverQuery(DiffSettingsObserverQuery.getInstance());
        }
    };

    /**
     * Extension which lets us deal with dependent objects.
     *
     * @param inContext context object for fetching cached MultiSelect
     *                  results.
     * @param inDependentContainer container for dependent object ids.
     * @param inPostDependentContainer container for post dependent object ids
     *          whose children do not have to be deleted.
     * @throws PersistenceManagerException
     *           the query could not be run or the objects could not be deleted.
     * @see ObjectID#findDependentObjects(DeleteSessionContext, DeleteSessionDependentContainer, DeleteSessionDependentContainer)
     */
    public void findDependentObjects(
      DeleteSessionContext                  inContext,
      DeleteSessionDependentContainer       inDependentContainer,
      DeleteSessionDependentContainer       inPostDependentContainer)
      throws PersistenceManagerException
    {
      try {
        // The versioned-object usage check runs first, so a settings object in use fails before
        // any job query is made.
        checkVersionedObjectInUse(inContext);

        //check for any active jobs
        MultiDifferenceJobQuery diffJobQuery = MultiDifferenceJobQuery.bySettings(this);
        // Any running job blocks deletion outright. Finished jobs and events only become
        // dependents deleted along with the settings.
        diffJobQuery.setRunningFilter(new Boolean(true));
        DifferenceJob[] activeJobs = diffJobQuery.select();

        if (activeJobs.length > 0) {
          throw new ObjectInUseException(
            new ROXMessage("pm.OBJECT_IN_USE"), activeJobs);
        }

        //see if there are any other jobs
        diffJobQuery.setRunningFilter(null);
        // With the filter cleared, every job for these settings is selected; the check above
        // guarantees none of them is still running.
        inDependentContainer.addAllDependentObjects(diffJobQuery.select());

        //see if there are any events
        inDependentContainer.addAllDependentObjects(
          MultiEventQuery.byDifferenceSettingsID(this).select());
      } catch (RPCException rpce) {
        // RPC failures are rewrapped because this method may only throw
        // PersistenceManagerException.
        throw new PersistenceManagerException(rpce);
      }
    }

    /**
     * @return a set holding only this ID.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet()
      throws PersistenceManagerException
    {
      // The returned set holds exactly this one ID.
      DifferenceSettingsIDSet idSet = new DifferenceSettingsIDSet();
      idSet.add(this);
      return idSet;
    }

    /**
     * Delete objects associated with this diff settings object
     * when deleting it: category links and component name references.
     */
    protected void deleteMS(PersistContext inContext)
      throws PersistenceManagerException
    {
      // Link rows go before the base delete. These settings are the child in category links and
      // the parent in component name references.
      DifferenceSettingsToCategoryLinkTable.DEFAULT.removeByChildID(this);
      DifferenceSettingsToComponentNameRefTable.DEFAULT.removeByParentID(this);
      super.deleteMS(inContext);
    }
}
