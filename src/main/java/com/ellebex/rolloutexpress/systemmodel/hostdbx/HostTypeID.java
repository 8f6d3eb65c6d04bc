package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.ObjectFilter;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

import java.security.AccessControlException;

public class HostTypeID
    extends ObjectID
{
    /**
     * This variant should only be used when deserializing
     * the object from the database.
     */
    private HostTypeID()
    {
        super();
    }

    public HostTypeID(String inKey)
    {
        super(inKey);
    }

    /**
     * Creates a query to retrieve this HostType from the database.
     */
    public SingleHostTypeQuery getByIDQuery()
    {
        return new SingleHostTypeQuery(this);
    }

    /**
     * Runs trDeleteMS as one Transaction through transactMS. execute has no result, so it returns
     * null.
     */
    protected void deleteMS(PersistContext inContext)
        throws PersistenceManagerException
    {
        transactMS(new Transaction()
            {
                public Object execute()
                    throws PersistenceManagerException
                {
                    trDeleteMS();
                    return null;
                }
            });
    }

    private void trDeleteMS()
      throws PersistenceManagerException
    {
        // Lock this row so it won't be deleted out from under us
        lockForUpdateMS();

        // Variable declarations for this host type are removed before its own row is deleted.
        VarDeclSQLOps.DEFAULT.removeByHostType(this);

        super.deleteMS(null);
    }

    /**
     * Creates a MultiHostQuery that returns all hosts that
     * have this type.
     */
    public MultiHostQuery getHostsByTypeQuery()
    {
        return MultiHostQuery.byType(this);
    }
    
    /**
     * Overriding keeps the method protected but makes it callable from this package, since
     * protected includes package access.
     */
    protected void lockForUpdateMS()
        throws PersistenceManagerException
    {
        super.lockForUpdateMS();
    }

    public static HostTypeID generateID()
    {
        // The cast relies on IDFactory.newInstance building HostTypeID objects.
        return (HostTypeID) ID_FACTORY.generateObjectID();
    }


    private static final IDFactory ID_FACTORY = new IDFactory();

    public static class IDFactory
        extends ObjectIDFactory
    {
        public IDFactory()
        {
            super();
        }

        protected ObjectID newInstance(String inID)
        {
            return new HostTypeID(inID);
        }
    }

    /**
     * Refuses the delete with ObjectInUseException in this order: no write permission on the
     * owning plugin, any host of this type, then any component that names this type and is not
     * deleted earlier in the same session. An RPCException is wrapped in a
     * PersistenceManagerException.
     */
    public void findDependentObjects(DeleteSessionContext              inContext,
                                     final DeleteSessionDependentContainer inDependentContainer,
                                     DeleteSessionDependentContainer       inPostDependentContainer)
    throws PersistenceManagerException {
        try {
            // Make sure user cannot delete HostType if he cannot write to the plugin:
            final SummaryHostType summaryHostType = getByIDQuery().selectSummaryView();
            try {
                Plugin.checkWritePermissions(summaryHostType);
            } catch (AccessControlException ace) {
                // A permission failure is reported as the plugin using this object, so the caller
                // sees the plugin as what blocks the delete.
                throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
                    new UsingObject[] { summaryHostType.getPluginID().getByIDQuery().selectSummaryView() });
            }

            // A HostType cannot be deleted if it is in use by a Host
            SummaryHost[] hosts = MultiHostQuery.byType(this).selectSummaryView();
            if (hosts.length > 0) {
                // can't delete this HostType if it is in use by a Host
                throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"), hosts);
            }
    
            // A HostType cannot be deleted if it is used by a Component
            MultiComponentQuery mcq = MultiComponentQuery.all();
            // Clear the default visibility filter so all components are considered.
            mcq.setVisibilityFilter(null);
            // Components refer to the host type by name, not ID, so the filter compares against
            // summaryHostType.getName(). The variable is final so the anonymous filter can capture
            // it.
            mcq.addFilter(new ObjectFilter() {
                public void addFilterCondition(QueryContext inQuery) {
                    ComponentImplTable t = (ComponentImplTable) inQuery.getFirstTable();
                    inQuery.addAndWhereCondition(ComponentImplTable.equals(t.HostType, summaryHostType.getName()));
                }
            });
            SummaryComponent[] comps = mcq.selectSummaryView();
            for (int i = 0; i < comps.length; i++) {
                // A component deleted earlier in this session does not block. The first one that
                // does is the only one named in the exception.
                if (!inContext.objectWillBeDeletedPriorTo(comps[i].getID(), this)) {
                    throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"), new SummaryComponent[] { comps[i] });
                }
            }
        } catch (RPCException ex) {
            throw new PersistenceManagerException(ex);
        }
    }

    /**
     * Returns a set holding just this ID, so it resolves back to this one host type.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet()
        throws PersistenceManagerException
    {
        HostTypeIDSet idset = new HostTypeIDSet();
        idset.add(this);
        return idset;
    }
}
