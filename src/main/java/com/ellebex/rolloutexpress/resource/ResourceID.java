/*
 * Identifies one persisted Resource and carries its lookups, visibility and category updates, and
 * deletion steps. New IDs come from one shared static IDFactory, which also registers a cache
 * keyed on a Resource's custom parent, name and version. Deletion has separate steps:
 * findDependentObjects decides whether the Resource may go and gathers the objects deleted with
 * it, deleteMS hands the ID to DeferredDeleteTable, and sqlDeleteMS removes category links and the
 * row in one transaction. RPC failures during the dependency check surface as
 * PersistenceManagerException.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.TransactionManager;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.VersionedObjectID;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectCache;
import com.ellebex.rolloutexpress.persist.cache.SingleVersionedObjectByFullNameCache;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.ObjectNotDeletableException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledResourceQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

import java.security.AccessControlException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class represents an object ID for a Resource.
 *
 */
public class ResourceID extends VersionedObjectID
                        implements RPCSerializable
{
    private ResourceID() {
    }

    public ResourceID(String inID) {
        super(inID);
    }

    public static ResourceID generateResourceID()
    {
        // The cast relies on IDFactory.newInstance building each generated ID as a ResourceID.
        return (ResourceID)idFactory.generateObjectID();
    }

    /**
     * One factory instance is shared by every call to generateResourceID.
     */
    private static IDFactory idFactory = new IDFactory();

        public static class IDFactory extends ObjectIDFactory {

        protected ObjectID newInstance(String inID) {
            return new ResourceID(inID);
        }

        /**
         * The cache is built over the CustomParentID, Name and Version columns, which matches
         * ResourceSpec equality (name plus custom parent) with the version added.
         */
        public void           registerCaches(ClassMap inMap, ObjectCache inCache){
            ResourceTable theTbl = ResourceTable.DEFAULT;

            SingleObjectCache theCache = new SingleVersionedObjectByFullNameCache(
                inCache, theTbl.CustomParentID,theTbl.Name, theTbl.Version);

            inMap.addSingleObjectCache(theCache);
        }
    }

    public void updateVisibility(Visibility inVisibility) throws PersistenceManagerException, RPCException
    {
        //calls updateVisibilityRPC in super class.
        updateVisibilityRPC(inVisibility, null);
    }

    public void updateVisibilityAllVersions(Visibility inVisibility) throws PersistenceManagerException, RPCException
    {
        //calls updateVisibilityAllVersionsRPC in super class.
        updateVisibilityAllVersionsRPC(inVisibility, null);
    }

    /**
     * Returns the link table's int result unchanged.
     */
    public int updateCategories(CategoryUpdateContext ctx)
        throws RPCException, PersistenceManagerException
    {
        return ResourceToCategoryLinkTable.DEFAULT.updateCategories(this, ctx);
    }

    public SingleRsrcInfoQuery getByIDQuery() {
        return new SingleRsrcInfoQuery(this);
    }

    /**
     * This method just retrieves the resource and wraps it in an RsrcInfo.
     */
    public RsrcInfo forTestOnly_retrieveMSRsrcInfo() throws PersistenceManagerException{
        // The cast to Resource throws ClassCastException if the retrieved bean is of another type.
        PersistentBean theBean = retrieveMS();

        return new RsrcInfo((Resource) theBean);
    }

    public SummaryComponent[] getReferringComps()
        throws PersistenceManagerException
    {
        // Declared final so the anonymous processor below can append to it while rows are read.
        final Vector theSummaryCompsVector = new Vector();

        final ComponentImplTable ctbl = ComponentImplTable.DEFAULT;
        // Selects every component row whose LocalResourceID equals this ID.
        QueryBuilder.execute(ctbl.select(ComponentImplTable.where(
                ComponentImplTable.equals(ctbl.LocalResourceID, this))),
            new ResultSetProcessor(){
                public void processResultSet(ResultSet inResultSet)
                    throws PersistenceManagerException, SQLException
                {
                    while(inResultSet.next())
                    {
                        SummaryComponent theSummaryComp =    SummaryComponent.createFromResultSet(ctbl, inResultSet);
                        theSummaryCompsVector.add(theSummaryComp);
                    }
                }});

        // Yields an empty array, not null, when no component refers to this Resource.
        return (SummaryComponent[]) theSummaryCompsVector.toArray(new SummaryComponent[]{});
    }

    /**
     * @see com.ellebex.rolloutexpress.persist.DeleteSessionContext
     */
    public void  findDependentObjects(DeleteSessionContext inContext,
                                      DeleteSessionDependentContainer inDependentContainer,
                                      DeleteSessionDependentContainer inPostDependentContainer)
        throws PersistenceManagerException
    {
        // Wraps the whole check so that any RPCException from the queries is rethrown as
        // PersistenceManagerException.
        try {
            //Objects that get deleted along with this Resource (extracted custom
            // resources and installed resources) are added to the dependent
            // container instead of throwing an ObjectInUseException.

            // without write permission on the Resource's plugin the Resource
            // is reported as in use by that plugin.
        RsrcInfo theRsrc = getByIDQuery().select();
        try {
            Plugin.checkWritePermissions(theRsrc);
        } catch (AccessControlException e) {
            // Reports the plugin's summary view as the using object, so the caller sees which
            // plugin blocked the delete.
            throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
                                          new UsingObject[]{theRsrc.getPluginID()
                                                            .getByIDQuery().selectSummaryView()});
        }

        // in use by a component that is not deleted before this Resource
        SummaryComponent[] theSummaryComps = getReferringComps();

        for (int i=0; i < theSummaryComps.length; i++)
        {
            // A referring component blocks deletion unless the session deletes it before this
            // Resource; components removed earlier in the same session are allowed.
            if (!inContext.objectWillBeDeletedPriorTo(theSummaryComps[i].getID(), this))
                throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
                                              new UsingObject[]{theSummaryComps[i]});
        }

        checkVersionedObjectInUse(inContext);

        // Deletion is refused with ObjectNotDeletableException while DeferredDeleteTable says the
        // spec is not yet ready for deletion.
        Resource theMSRsrc = (Resource)retrieveMS();
        ResourceSpec theResourceSpec = theMSRsrc.getResourceSpec();
        if (!DeferredDeleteTable.isCurrentlyOkForDeletion(theResourceSpec))
            throw new ObjectNotDeletableException(new ROXMessage("pm.OBJECT_IN_USE"));

        // custom resources extracted from this configurable Resource are deleted with it
        ResourceSpec theSpec = theRsrc.getResourceSpec();
        // Only a configurable Resource that is not itself a custom copy (no custom parent) can
        // have extracted custom children.
        if (theRsrc.getConfigurable() && theSpec.getCustomParentID() == null){
            MultiRsrcInfoQuery theQuery = MultiRsrcInfoQuery.allVersionsOfOne(theSpec);
            theQuery.setCustomFilter(Boolean.TRUE);  //only get resources that have extracted templates.

            RsrcInfo [] theRsrcs = theQuery.select();
            for (int index = 0; index < theRsrcs.length; index++) {
                RsrcInfo info = theRsrcs[index];
                // The query spans all versions of the spec, so custom copies made from other
                // versions are skipped; only those whose custom parent is exactly this ID become
                // dependents.
                if (info.getResourceSpec().getCustomParentID().equals(this))
                    inDependentContainer.addDependentObject(info);
            }
        }

        // Installed resources for this ID are always added as dependents, whether or not the
        // Resource is configurable.
        inDependentContainer.addAllDependentObjects(MultiInstalledResourceQuery.byResourceID(this).selectObjects());

        } catch (RPCException rpce) {
             throw new PersistenceManagerException(rpce);
        }
    }

    protected IDResolvingTypedSet getIDResolvingTypedSet()    throws PersistenceManagerException{
        // Holds only this ID, giving the superclass a one-element set to resolve.
        ResourceIDSet idset = new ResourceIDSet();
        idset.add(this);
        return idset;
    }

    protected void deleteMS( PersistContext inContext ) throws PersistenceManagerException {
        try {
            // Rows are not removed here; the ID is handed to DeferredDeleteTable, and a
            // ResourceException is wrapped to fit this method's signature.
            DeferredDeleteTable.beginDelete(this, inContext);
        } catch (ResourceException e) {
            throw new PersistenceManagerException(e);
        }
    }

    void sqlDeleteMS(final PersistContext inContext, TransactionManager inTransactionManager)
        throws ResourceException
    {
        try {
            inTransactionManager.transact(new Transaction(){
                public Object execute() throws ClassMapException, SQLException,
                    PersistenceManagerException, QueryException
                {
                    // Category links are removed before the superclass deletes the row, both
                    // inside the same transaction.
                    ResourceToCategoryLinkTable.DEFAULT.removeByChildID(ResourceID.this);
                    ResourceID.super.deleteMS(inContext);
                    return null;
                }});
        } catch (PersistenceManagerException e) {
            // Wraps the failure with a resource message key and this ID as its argument.
            throw new ResourceException("rsrc.msg0480", e, new Object[] {this});
        }
    }
}
