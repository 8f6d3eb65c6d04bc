package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;

/**
 * This InstallDBContext can be used to check various installdb conditions during
 * a checkDependency call.  It is instantiated with a single InstalledComponent -
 * the dependant.  It has a subContext so that if information is requested from this
 * context which it knows nothing about, it can forward it to the subContext.
 */
class DependencyCheckInstallDBContext implements InstallDBContext
{
    private HostID mHostID;
    private InstalledComponent mInstalledComp;
    private InstallDBContext mSubContext;

    /**
     * Creates a context for the given dependant on the given host, forwarding
     * all other lookups to subContext.
     */
    DependencyCheckInstallDBContext(HostID inHostID, 
		                                InstalledComponent installedComp,
                           					InstallDBContext subContext)
		throws RPCException, PersistenceManagerException
    {		
		  // The constructor does no lookups; the dependant and the subcontext are stored as given.
		  mInstalledComp = installedComp;
      mSubContext = subContext;
      mHostID = inHostID;
    }
    
    
    /**
     * Returns the dependant if it matches the reference on this context's host,
     * null if a different version of it matches, otherwise asks the subcontext.
     */
    public InstalledComponent getInstalledComponent(HostID hostID, 
																										InstalledComponentRef compRef,
																										TargetType lookupType)
        throws PersistenceManagerException, RPCException
    {
        // Only lookups on this context's host can match the dependant; other hosts go straight to
        // the subcontext.
        if(mHostID.equals(hostID))
        {            
            InMemoryHostContext.InstalledComponentMatchType match = 
							InMemoryHostContext.matchesInstalledComponent(compRef, mInstalledComp);
							
            // An exact match returns the in-memory dependant, so the check sees it as installed
            // whatever the subcontext holds.
            if(match.equals(InMemoryHostContext.InstalledComponentMatchType.INSTALLED))
            {
                return mInstalledComp;
            }
            else if(match.equals(InMemoryHostContext.InstalledComponentMatchType.DIFF_VERSION_INSTALLED))
            {
                // Another version of the dependant occupies this reference, so the lookup answers
                // null and the subcontext's entry is never consulted.
                return null;
            }
        }
        // Any other match result, and any other host, falls through to the subcontext's
        // lookup with the same lookup type.
        return mSubContext.getInstalledComponent(hostID, compRef, lookupType);
    }

    /**
     * Same as above, with lookupType defaulting to CURRENT.
     */
    public InstalledComponent getInstalledComponent(HostID hostID, InstalledComponentRef compRef)
        throws PersistenceManagerException, RPCException
    {
				// When no lookup type is given, CURRENT is used.
				return getInstalledComponent(hostID, compRef, TargetType.CURRENT);
    }

    /**
     * Returns the dependant if it is a top-level component on this context's host
     * matching the type and install path, otherwise asks the subcontext.
     */
    public InstalledComponent getInstalledComponent(HostID hostID, String typeName, String installPath)
        throws PersistenceManagerException, RPCException
    {
        // The dependant answers only if it has no parent container, is on this host, and sits at
        // installPath. A null installPath matches any path. Its component must also have an
        // ancestor extending typeName. The database select runs last, so it only happens when the
        // cheaper tests pass.
        if(mInstalledComp.getParentContainerID() == null
           && mHostID.equals(hostID)
           && (installPath == null || installPath.equals(mInstalledComp.getInstallPath()))
           && mInstalledComp.getComponentID().getByIDQuery().select().
           getAncestorByExtendsTypeName(typeName) != null)
        {
            return mInstalledComp;
        }
        
        return mSubContext.getInstalledComponent(hostID, typeName, installPath);
    }
    
    /**
     * Passes back to subcontext.
     */
    public InstalledComponent getInstalledComponent(InstalledComponentID inID) 
        throws RPCException, PersistenceManagerException
    {
        // Lookups by ID are not intercepted, so the dependant is found by ID only if the
        // subcontext already knows it.
        return mSubContext.getInstalledComponent(inID);
    }
    
    /**
     * Passes back to subcontext.
     */
    public InstalledComponent getNestedComponent(InstalledComponentID parentID, String compRefName)
        throws PersistenceManagerException, RPCException
    {
        // Nested lookups ignore the dependant and go to the subcontext.
        return mSubContext.getNestedComponent(parentID, compRefName);
    }
    
    /**
     * Passes back to subcontext.
     */
    public InstalledComponent[] getNestedComponents(InstalledComponentID parentID) 
        throws PersistenceManagerException, RPCException
    {
        return mSubContext.getNestedComponents(parentID);
    }
    
    /*********************************************************************************************
     * All methods below are not supported in this context.                                      *
     *********************************************************************************************/
		public InstalledComponent createInstalledComponent(
			ComponentID componentID,
			String installPath,
			TargetID targetID,
			GeneratedVariableSettingsID varSettingsID,
			TaskID taskID,
			ExecutionPlanID planID,
			String installBlockName,
			TargetedConfigContext ctx,
			Caller caller)
			throws InstallDBException, RPCException, PersistenceManagerException
		{
			// Every mutating or dependency-query call throws an unchecked exception, so such
			// misuse only shows up at run time.
			throw new UnsupportedOperationException();
		}
		
		public InstalledComponent createInstalledComponent(
			ComponentID componentID,
			String installPath,
			InstalledComponent parentContainer,
			String parentContainerRefName,
			TargetID targetID,
			GeneratedVariableSettingsID varSettingsID,
			TaskID taskID,
			ExecutionPlanID planID,
			String installBlockName,
			TargetedConfigContext ctx,
			Caller caller)
			throws InstallDBException, RPCException, PersistenceManagerException
		{
			throw new UnsupportedOperationException();
		}
		
		public void installComponent(InstalledComponent installedComp, TargetedConfigContext ctx,
                           		 	 Caller caller, NotificationManager notificationManager)
			throws InstallDBException, RPCException, PersistenceManagerException
		{
			throw new UnsupportedOperationException();
		}
		
    public void installComponentFailed(InstalledComponent inComp) 
			throws InstallDBException, RPCException, PersistenceManagerException
    {
			throw new UnsupportedOperationException();
    }

		public void canUninstallComponent(InstalledComponent inComp, TargetedConfigContext ctx,
                                      Caller caller)
			throws InstallDBException, RPCException, PersistenceManagerException
		{
			throw new UnsupportedOperationException();
		}
    
		public void uninstallComponent(InstalledComponent inComp, 
                                   TargetedConfigContext ctx,
                                   Caller caller,
                                   NotificationManager inNotificationManager)
			throws InstallDBException, RPCException, PersistenceManagerException
		{
			throw new UnsupportedOperationException();
		}

    public Dependency createDependency(String inName, Caller caller,
                                       InstalledComponentTargeter inDependencyTargeter,
                                       TargetedConfigContext ctx)
			throws InstallDBException, PersistenceManagerException, RPCException
    {
			throw new UnsupportedOperationException();
    }
		
    public Dependency[] queryDependenciesCreatedBy(InstalledComponentID creatingInstalledComponentID, 
                                               String depName)
		  throws RPCException, PersistenceManagerException
    {
			throw new UnsupportedOperationException();
    }

    public Dependency[] queryDependantsOf(InstalledComponentID installedComponentID, 
                                          String depName)
		  throws RPCException, PersistenceManagerException
    {
			throw new UnsupportedOperationException();
    }
}
