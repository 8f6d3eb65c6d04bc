/*
 * Identifies a persisted installed resource by its string ID, makes new IDs through a private
 * factory subclass, and builds a single-object query and a one-ID set for itself. When this ID is
 * deleted, findDependentObjects loads the resource and then its parent installed component. If
 * that component is still installed and the session will not delete it after this resource, the
 * deletion fails with ObjectInUseException. Otherwise every event whose InstalledResourceID column
 * matches this ID is registered as a dependent of the deletion.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.event.ROXEventFactoryTable;
import com.ellebex.rolloutexpress.event.query.MultiEventQuery;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.ObjectFilter;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.util.logger.Logger;

/**
 * A unique identifier for an InstalledResource.
 *
 */

public class InstalledResourceID extends ObjectID
{
    /**
     * Construct the default identifier.
     */
    private InstalledResourceID() { super(); }
    
    /**
     * Construct a new InstalledResourceID from the given string representation.
     */
    public InstalledResourceID(String sID)
    {
        super(sID);
    }

    /**
     * Generates a new unique ID for an InstalledResource.
     */
    public static InstalledResourceID generateInstalledResourceID()
    { return (InstalledResourceID) ID_FACTORY.generateObjectID(); }
    
    /**
     * Factory to generate IDs of this type.
     */
    private static final IDFactory ID_FACTORY = new IDFactory();
    
    /**
     * Base factory for generating IDs of this type.
     */
    public static class IDFactory extends ObjectIDFactory
    {
        /**
         * The inherited ObjectIDFactory calls this to make its instances, so returning an
         * InstalledResourceID is what lets the cast in generateInstalledResourceID succeed.
         */
        protected ObjectID newInstance(String inID)
        { return new InstalledResourceID(inID); }
    }

    /**
     * Each call builds a new query bound to this ID rather than reusing one.
     */
    public SingleInstalledResourceQuery getByIDQuery()
    {
        return new SingleInstalledResourceQuery(this);
    }

    public void findDependentObjects(
            DeleteSessionContext inContext,
            DeleteSessionDependentContainer inDependentContainer,
            DeleteSessionDependentContainer inPostDependentContainer)
        throws PersistenceManagerException
    {
        if (Logger.isDebugEnabled("persist.objectdeletion"))
        {
            Logger.debug("Examining Installed Resource " + toString() +
                    " for dependent objects", "persist.objectdeletion");
        }
        
        // RPCException from the selects or the event query is wrapped in
        // PersistenceManagerException, the only checked exception this method declares.
        try
        {
            // Here we do consistency checking:  verify that if the parent
            // installed component is installed, the ObjectSession we're
            // deleting from must also be deleting the InstalledComponent.
            
            InstalledResource ir = getByIDQuery().select();
            
            // The ID needs two lookups: first the resource, to read its parent component ID, then
            // that component itself.
            InstalledComponent ic = ir.getInstalledComponentID().getByIDQuery().select();
            
            // Deletion goes ahead if the component is no longer installed or the session deletes
            // it after this resource; for example, an installed component outside the session
            // blocks it.
            if (ic.isInstalled() &&
                !inContext.objectWillBeDeletedAfter(ic.getID(), this))
            {
                if (Logger.isDebugEnabled("persist.objectdeletion"))
                {
                    Logger.debug("Installed component " + ic + " is still installed, this resource is in use",
                                 "persist.objectdeletion");
                }
                
                // The component is named as the using object, so the caller can report what still
                // holds this resource.
                throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
                                      new UsingObject[] {new InstalledComponentBean(ic.getID())});
            }
            
            // The query starts from all events and is narrowed by the filter added below.
            MultiEventQuery eventQuery = MultiEventQuery.all();
            
            // Inside this anonymous filter, InstalledResourceID.this is needed to reach the outer
            // ID, since a bare toString would be the filter's own.
            eventQuery.addFilter(new ObjectFilter()
            {
                public void addFilterCondition(
                        QueryContext ctx)
                {
                    ROXEventFactoryTable t = (ROXEventFactoryTable) 
                        ctx.getFirstTable();
                    
                    // Compares the event table's InstalledResourceID column with this ID's string
                    // form, ANDed onto the conditions already in the context.
                    ctx.addAndWhereCondition(
                            ROXEventFactoryTable.equals(t.InstalledResourceID, InstalledResourceID.this.toString()));
                }
            });
            
            // Matching events go into the dependent container; the post-dependent container is
            // left untouched here.
            inDependentContainer.addAllDependentObjects(eventQuery.selectObjects());
        }
        catch (RPCException rpce)
        {
            throw new PersistenceManagerException(rpce);
        }
        
    }

    /**
     * A set holding only this ID, so resolving it queries just this resource.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet()
        throws PersistenceManagerException
    {
        InstalledResourceIDSet idset = new InstalledResourceIDSet();
        idset.add(this);
        return idset;
    }
    
    protected void deleteMS(PersistContext context)
        throws PersistenceManagerException
    {
        super.deleteMS(context);
    }
}
