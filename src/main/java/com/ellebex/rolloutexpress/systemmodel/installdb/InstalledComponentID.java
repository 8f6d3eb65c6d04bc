package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsTable;
import com.ellebex.rolloutexpress.difference.differencedb.MultiDifferenceSettingsQuery;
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
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.ObjectFilter;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;
import com.ellebex.util.logger.Logger;

/**
 * The InstalledComponentID is the primary means of referencing
 * installed components and the data associated with them.
 */

public class InstalledComponentID extends ObjectID
{
    //----------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------

    /**
     * Explicit private no argument constructor prevents
     * arbitrary object ID creation.
     */
    private InstalledComponentID() {}

    /**
     * Public constructor creates ID from String form of ID.
     *
     * @param sID String representation of this object ID.
     */
    public InstalledComponentID(String sID)
    {
        super(sID);
    }

	/**
     * Returns a query builder for snapshots corresponding to this
	 * installed component.
     *
     * @return query builder for snapshots of this installed component
     */
    public MultiSnapshotQuery getSnapshotsQuery()
    {
        // Only builds the query; nothing runs until it is selected.
        return MultiSnapshotQuery.byInstaller(this);
    }  


    /**
    * Get an instance of the query for the installed component
    *
    * @return query builder
    */
    public SingleInstalledComponentQuery getByIDQuery()
    {
        return new SingleInstalledComponentQuery(this);
    }


	//----------------------------------------------------------------------
    // Static methods
    //----------------------------------------------------------------------


    /**
     * Generates and returns a new ID for installed component use.
     *
     * @return a new InstalledComponentID
     */
    public static InstalledComponentID generateInstalledComponentID()
    {
        // The cast holds because ID_FACTORY's newInstance only creates InstalledComponentIDs.
        return (InstalledComponentID) ID_FACTORY.generateObjectID();
    }


    private static final IDFactory ID_FACTORY = new IDFactory();

    public static class IDFactory extends ObjectIDFactory
    {
        protected ObjectID newInstance(String inID)
        {
            return new InstalledComponentID(inID);
        }
    }

    /**
     * Adds InstalledResources, InstalledComponents, and snapshots to the
     * dependants list.  Also add referenced targetable host.
     */

    public void findDependentObjects(DeleteSessionContext inContext,
                                     DeleteSessionDependentContainer inDependentContainer,
                                     DeleteSessionDependentContainer inPostDependentContainer)
        throws PersistenceManagerException
    {
        // The level check skips building the message string when debug logging is off.
        if (Logger.isDebugEnabled("persist.objectdeletion")) {
            Logger.debug("Examining Installed Component " + toString() + " for dependent objects",
                         "persist.objectdeletion");
        }

        // If no installed component exists for this ID, every in-use check is skipped. Dependent
        // objects are still collected by ID alone. RPC failures anywhere below become
        // PersistenceManagerException.
        try {
            // get the installed component for this id.  If we get any kind of error other
            // than not found, just throw that exception
            InstalledComponent ic = getByIDQuery().select();
                    

            // if the installed component exists, see if it is in use
            if (ic != null) {

                // will the owning target also be deleted as part of this operation?  If so
                // this installed component is ok to delete, no matter what it's status
                if (Logger.isDebugEnabled("persist.objectdeletion")) {
                    Logger.debug("Checking to see if the owning target of this installed " +
                                 "component is going to be deleted", "persist.objectdeletion");
                }
                // When the owning target is deleted after this object, the component may go even
                // while still installed.
                boolean deletingThisTarget = inContext.objectWillBeDeletedAfter(ic.getTargetID(),this);


                //
                // if the installed component is installed and it's parent target will not
                // be deleted as part of this operation, it is in use and should not be deleted
                if (!deletingThisTarget && ic.isInstalled()) {
                    if (Logger.isDebugEnabled("persist.objectdeletion")) {
                        Logger.debug("The ic is installed and the owning target is not going " +
                                     "to be deleted, so this Installed Component is in use",
                                     "persist.objectdeletion");
                    }
                    // The in-use report names the root container, not this component.
                    throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
                                                        new UsingObject[] {
                                               new InstalledComponentBean(ic.getRootContainerID())
                                                        });
                }

                // query for a list of all the dependencies which depend upon this installed comp
                Dependency[] dependents = MultiDependencyQuery.byDependantsOf(this).select();

                // if this object is a part of another installed comp, it is genuinely "in use,"
                // so we will return our conflict exception
                if (dependents.length > 0) {
                    if (Logger.isDebugEnabled("persist.objectdeletion")) {
                        Logger.debug("The ic is a dependency of another object, so it is in use",
                                     "persist.objectdeletion");
                    }
                    throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
                                                   dependents);
                }

                // this installed component is not depended upon by anyone, so lets take a
                // look and see if any difference settings have settings based on this
                // installed component.  if so, they are "in use" and we cannot remove
                MultiDifferenceSettingsQuery diffQuery = MultiDifferenceSettingsQuery.all();

                // Narrows the query to difference settings that name this installed component.
                diffQuery.addFilter(new ObjectFilter()
                    {
                        public void addFilterCondition(QueryContext ctx)
                        {
                            DifferenceSettingsTable t
                                = (DifferenceSettingsTable) ctx.getFirstTable();

                            ctx.addAndWhereCondition(
                                DifferenceSettingsTable.equals(t.InstalledComponentID,
                                                               InstalledComponentID.this));
                        }
                    });


                // The cast relies on difference settings objects being UsingObjects so they can be
                // reported as users.
                UsingObject[] objs = (UsingObject[]) diffQuery.selectObjects();

                if (objs.length > 0) {
                    if (Logger.isDebugEnabled("persist.objectdeletion")) {
                        Logger.debug("The ic is in use by a difference settings object",
                                     "persist.objectdeletion");
                    }
                    throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
                                                   objs);
                }
            }

            // if it is not in use, then we just want to add all of the related objects to
            // our list.  this object will be able to be deleted.

            if (Logger.isDebugEnabled("persist.objectdeletion")) {
                Logger.debug("The ic is not in use, now collecting dependent objects",
                             "persist.objectdeletion");
            }

            // first, add all of the installed resources belonging to this component
            MultiInstalledResourceQuery resourceQuery = MultiInstalledResourceQuery.all();

            // Narrows the query to resources belonging to this installed component.
            resourceQuery.addFilter(new ObjectFilter()
                {
                    public void addFilterCondition(QueryContext ctx)
                    {
                        PersistentInstalledResourceTable t
                            = (PersistentInstalledResourceTable) ctx.getFirstTable();

                        ctx.addAndWhereCondition(
                            PersistentInstalledResourceTable.equals(t.InstalledComponentID,
                                                                    InstalledComponentID.this));
                    }
                });

            // clear the default installed filter (which is only looking for installed resources)
            resourceQuery.setInstalledFilter(null);

            if (Logger.isDebugEnabled("persist.objectdeletion")) {
                Logger.debug("Adding dependent resources of the installed component",
                             "persist.objectdeletion");
            }
            // Installed resources are added whether installed or not, because the installed filter
            // was cleared.
            inDependentContainer.addAllDependentObjects(resourceQuery.selectObjects());


            // add the snapshots owned by this installed component
            MultiSnapshotQuery msq = getSnapshotsQuery();

            // Clearing the status filter includes snapshots in every status, not only the default
            // ones.
            msq.setStatusFilter(null);
            if (Logger.isDebugEnabled("persist.objectdeletion")) {
                Logger.debug("Adding dependent snapshots of the installed component",
                             "persist.objectdeletion");
            }
            inDependentContainer.addAllDependentObjects(msq.selectObjects());

            // add the events involving this installed component
            MultiEventQuery eventQuery = MultiEventQuery.all();

            eventQuery.addFilter(new ObjectFilter()
                {
                    public void addFilterCondition(QueryContext ctx)
                    {
                        com.ellebex.rolloutexpress.event.ROXEventFactoryTable t
                            = (com.ellebex.rolloutexpress.event.ROXEventFactoryTable) ctx.getFirstTable();

                        // The event table holds the installed component ID as a string, so it is
                        // compared with toString().
                        ctx.addAndWhereCondition(com.ellebex.rolloutexpress.event.ROXEventFactoryTable.equals(t.InstalledComponentID,InstalledComponentID.this.toString()));
                    }
                });
            if (Logger.isDebugEnabled("persist.objectdeletion")) {
                Logger.debug("Adding dependent events of the installed component",
                             "persist.objectdeletion");
            }
            inDependentContainer.addAllDependentObjects(eventQuery.selectObjects());


            // add any installed components that are children of this container

            MultiInstalledComponentQuery compQuery
                = MultiInstalledComponentQuery.byParentContainer(this);

            // clear the default installed filter so uninstalled components are included too
            compQuery.setInstalledFilter(null);

            if (Logger.isDebugEnabled("persist.objectdeletion")) {
                Logger.debug("Adding dependent installed components of the installed component",
                             "persist.objectdeletion");
            }
            inDependentContainer.addAllDependentObjects(compQuery.selectObjects());

			// add the variable settings if there was an object
			if (null != ic && null != ic.getVariableSettingsID())
			{
				// Only when the component exists and has settings. They go into the post-dependent
				// container, unlike the other dependents.
				inPostDependentContainer.addDependentObject(ic.getVariableSettingsID().getByIDQuery().select());
			}

			// add any dependent Targetable Host entry
			try
			{
				// When there is no targetable host, selectSummaryView throws
				// NoResultsFoundException. That is caught below, so the debug line after it logs
				// only when a host was added.
				inDependentContainer.addDependentObject(SingleHostQuery.byInstalledComponentID(this).selectSummaryView());

				if (Logger.isDebugEnabled("persist.objectdeletion")) {
					Logger.debug("Adding dependent targetable host of the installed component",
								 "persist.objectdeletion");
				}
			}
			catch (NoResultsFoundException nrfe)
			{
				// This is ok, it just means that there is no Targetable Host for this installed component.
				if (Logger.isDebugEnabled("persist.objectdeletion")) {
					Logger.debug("No dependent targetable host for this installed component",
								 "persist.objectdeletion");
				}
			}

        } catch (RPCException rpce) {
            // Callers see one exception type for persistence and RPC failures alike.
            throw new PersistenceManagerException(rpce);
        }
    }

    protected IDResolvingTypedSet getIDResolvingTypedSet()
        throws PersistenceManagerException
    {
        // The set holds only this ID.
        InstalledComponentIDSet idset = new InstalledComponentIDSet();
        idset.add(this);
        return idset;
    }

    /**
     * Removes the parent link and the dependencies of this installed
     * component before deleting it.
     */
    protected void deleteMS(PersistContext context)
        throws PersistenceManagerException
    {
        // get rid of link to the parent
        InstalledCompToInstalledCompLinkTable.DEFAULT.removeByChildID(this);

        // get rid of any dependencies for this object
        DependencySQLOps.DEFAULT.removeDependencies(this);

        // The parent link and dependency rows referring to this component are removed before the
        // component itself.
        super.deleteMS(context);
    }
}
