/*
 * Builds SQL conditions on the installed-component table and runs the install and uninstall
 * updates that keep this table, dependency rows, installed resources and hosts in step. Condition
 * helpers such as equalsCompRef, isInstanceOf, isOnHost and isTopLevel combine into WHERE clauses
 * for other queries. installComponent takes the host lock and runs installComponentTR inside a
 * transaction. That method marks the component installed, re-points reachability, generates the
 * target reference, and then either upgrades the previous install's host or creates a new one.
 * uninstallComponent marks the component and the IDs linked under it as uninstalled, removes their
 * resources and dependencies, and deletes any host tied to it.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenSubsystem;
import com.ellebex.rolloutexpress.event.ROXEventFactoryTable;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetSQLOps;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.persist.DeleteSession;
import com.ellebex.rolloutexpress.persist.DisableDeleteLocking;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.ReEntrantTransaction;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExprList;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrExp;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarList;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SetList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompTypeRefToCompTypeRefLinkTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Comparator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.TargetRef;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostReservationID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;

/**
 * The installed-component table under an optional alias; DEFAULT has no alias and is what
 * instance() returns.
 */
class InstalledComponentSQLOps extends PersistentInstalledComponentTable
{
    public InstalledComponentSQLOps(String alias)
    {
        super(alias);
    }
    
    /**
     * Used only to build DEFAULT, with a null alias.
     */
    private InstalledComponentSQLOps() { this(null); }
    
    public static final InstalledComponentSQLOps DEFAULT =
        new InstalledComponentSQLOps();
    
    private static final InstallStatus INSTALLED = com.ellebex.rolloutexpress.systemmodel.installdb.InstallStatus.INSTALLED;
    private static final InstallStatus UNINSTALLED = com.ellebex.rolloutexpress.systemmodel.installdb.InstallStatus.UNINSTALLED;
    
    public Table instance()
    {
        return DEFAULT;
    }

    /**
     * Returns a new aliased copy on each call, whereas instance() always returns the shared
     * DEFAULT.
     */
    public Table instance(String alias)
    {
        return new InstalledComponentSQLOps(alias);
    }
    
    /**
     * @return an expression which matches only if a component's path,
     *         name are equal and the version matches.
     * @param inHostID The hostID that this refers to
     * @param inTargetType The target type of the refers host
     * @param inCompRef The reference
     * @param inTaskID The installing task
     */
    public ConditionalExpression equalsCompRef(HostID inHostID, TargetType inTargetType,
                                               InstalledComponentRef inCompRef,
                                               TaskID inTaskID, TargetSQLOps targetTable,
                                               ComponentImplTable compTable)
        throws PersistenceManagerException
    {
        // Converts the reference first, so the folder, name, install path and version comparator
        // below all come from its universal form.
        inCompRef = inCompRef.toUniversal();
        
        FolderID            componentPathID = inCompRef.getPath();
        String              componentName = inCompRef.getComponentName();
        String              installPath = inCompRef.getInstallPath();
        Comparator          comp = inCompRef.getVersionComparator();
        
        // The base condition requires a top-level row, the same folder and name in compTable, and
        // a match on the host. Version, task and install path are added only when they are set.
        ConditionalExprList installComps = and(isTopLevel(), 
                                               and(and(equals(compTable.PathID, 
                                                              componentPathID),
                                                       equals(compTable.Name, 
                                                              componentName)),
                                                   isOnHost(inHostID, 
                                                            inTargetType, 
                                                            targetTable)));
        // With no version on the reference, any version matches.
        if (inCompRef.getComponentVersion() != null)
        {
            // Collapses the version string into one integer so it can be compared against
            // compTable.Version.
            int versionNumber =
                new VersionNumber(inCompRef.getComponentVersion()).getSingleVersionNumber();
            
            // GREATER_THAN gives Version > n and EQUAL gives Version = n. Any other comparator,
            // including null, falls through to Version >= n; for example, version "2" with a null
            // comparator matches Version >= the value built from "2".
            if (Comparator.GREATER_THAN.equals(comp))
            {
                installComps.add(greaterThan(compTable.Version,
                                             versionNumber));
            }
            else if (Comparator.EQUAL.equals(comp))
            {
                installComps.add(equals(compTable.Version,
                                        versionNumber));
            }
            else
            {
                installComps.add(greaterEquals(compTable.Version,
                                               versionNumber));
            }
        }
        
        if (inTaskID != null )
        {
            // Compares the parameter with this table's TaskID column; a null task adds no
            // condition.
            installComps.add(equals(TaskID,inTaskID));
        }
        
        if (installPath != null)
        {
            installComps.add(equals(InstallPath, installPath));
        }
        
        return installComps;
    }
    
    /**
     * @return an expression which matches only if a top-level component on
     *         the host is an instance of a particular type.
     */
    public ConditionalExpression isInstanceOf(HostID hostID,
                                              TargetType targetType,
                                              String typeName,
                                              String installPath,
                                              TargetSQLOps targetTable,
                                              ComponentImplTable compTable)
    {
        ConditionalExprList installComps = and(isTopLevel(), 
                                               isOnHost(hostID, 
                                                        targetType, 
                                                        targetTable));
        
        installComps.add(isInstanceOf(typeName, compTable));
        
        if (installPath != null)
        {
            // A non-null path is converted to universal form before it is compared; a null path
            // matches any install path.
            installPath = InstalledComponentRef.toUniversalPath(installPath);
            installComps.add(equals(InstallPath, installPath));
        }
        
        return installComps;
    }
    
    /**
     * @return an expression which matches only if a component is an instance
     *         of a particular type.
     */
    public ConditionalExpression isInstanceOf(String typeName,
                                              ComponentImplTable compTable) {
        // Three subqueries: itt finds the ID of the named type, tlt.selectChildIDs gives the IDs
        // linked as its children, and ott maps those IDs back to names. The two aliases keep the
        // two uses of the type table apart.
        ComponentTypeRefImplTable itt = 
            new ComponentTypeRefImplTable("itt");
        Select typeID = itt.select(sList(itt.ID), 
                                   where(equals(itt.Name, typeName)));
        CompTypeRefToCompTypeRefLinkTable tlt =
            CompTypeRefToCompTypeRefLinkTable.DEFAULT;
        
        Select derivedTypeIDs = tlt.selectChildIDs(typeID);

        ComponentTypeRefImplTable ott =
            new ComponentTypeRefImplTable("ott");
        Select derivedTypeNames =
            ott.select(sList(ott.Name), where(in(ott.ID, derivedTypeIDs)));

        // Matches when the component extends the type by name, or extends any type name returned
        // by that subquery.
        return or(equals(compTable.ExtendsTypeName, typeName),
                  in(compTable.ExtendsTypeName, derivedTypeNames));
    }
    
    /**
     *  An expression which matches components installed on a particular host.
     */
     public ConditionalExpression isOnHost(HostID inHostID,
                                           TargetType inTargetType,
                                           TargetSQLOps targetTable)
    {
        // The host condition is built on targetTable's columns, not on this table's.
        return targetTable.equalsHost(inHostID, inTargetType);
    }
    
    /**
     *  An expression which matches components without a parent container.
     */
     public ConditionalExpression isTopLevel()
    {
        // A top-level component is one whose ParentContainerID is null.
        return isNull(ParentContainerID);
    }
    
    public ConditionalExpression rootIsReachable()
    {
        return equals(ReachableContainerID, RootContainerID);
    }
    
    public ConditionalExpression equalsComp(ComponentID compID)
    {
        return equals(ComponentID, compID);
    }

    public ConditionalExpression equalsParentContainer(InstalledComponentID parentID)
    {
        return equals(ParentContainerID, parentID);
    }

    public ConditionalExpression equalsParentContainer(InstalledComponentID parentID,
                                                       String refName)
    {
        // Matches only installed children of parentID that are held under the given reference
        // name.
        return and(isInstalled(),
                   and(equalsParentContainer(parentID),
                       equals(ParentContainerRefName, refName)));
    }
    
    public ConditionalExpression equalsRootContainer(InstalledComponentID rootID)
    {
        return equals(RootContainerID, rootID);
    }

    public ConditionalExpression isInstalled()
    {
        return equals(InstallStatus, INSTALLED);
    }
    
    public void installComponent(final InstalledComponent inInstalledComp,
                                 final InstalledComponent previousInstalledComp,
                                 final Date installDate)
        throws PersistenceManagerException,
               RPCException
    {   
        // Taken before the transaction starts and released in finally, so the lock is held for the
        // whole retried unit of work.
        Host.acquireHostLock();
        
        // Computed once, outside the retry. installComponentTR clears the reservation ID on the
        // component after it builds a host, so a rerun would see null there; this flag tells it to
        // reserve a new host.
        final boolean reqHostRes = inInstalledComp.getTargetableHostReservationID() != null;

        try
        {
            // The ReEntrantTransaction is handed to retryOnDeadlock, and it opens a real
            // Transaction through the transaction manager; installComponentTR runs inside that
            // inner Transaction.
            PersistentInstalledComponent.retryOnDeadlock(
                new ReEntrantTransaction()
                {
                    public Object execute() throws PersistenceManagerException
                    {   
                        PersistenceManager.getInstance().getTransactionManager().transact(
                            new Transaction()
                            {
                                public Object execute() throws PersistenceManagerException
                                {
                                    installComponentTR(inInstalledComp,
                                                       previousInstalledComp,
                                                       installDate,
                                                       reqHostRes);
                                    return null;
                                }
                            }
                        );
                        return null;
                    }
                }
            );
        }
        finally
        {
            Host.releaseHostLock();
        }
    }

    private void installComponentTR(InstalledComponent inInstalledComp,
                                    InstalledComponent previousInstalledComp,
                                    Date installDate,
                                    boolean reqHostRes)
        throws PersistenceManagerException
    {

        // Sets the install date, clears the uninstall date and sets status INSTALLED; the update
        // matches on ID alone, whatever the row's current status.
        SetList setList = uList();
        setList.add( set( InstallDate, installDate ) );
        setList.add( set( UninstallDate, (Date) null ) );
        setList.add( set( InstallStatus, INSTALLED ) );

        execute(update( setList,
                        where(equals(ID, inInstalledComp.getID()))) );

        // Collects the installed direct children, that is, the rows whose ParentContainerID is
        // this component.
        InstalledComponentIDSet reachableChildrenSet = new InstalledComponentIDSet();
        executeIDsResult( ID,
                          where(and(equals( ParentContainerID, inInstalledComp.getID() ),
                                    isInstalled())),
                          reachableChildrenSet);
                          
        // Skipped when there are no children, because an empty ID list has nothing to match.
        if( !reachableChildrenSet.isEmpty() )
        {
            ScalarList reachableChildren = rList(reachableChildrenSet.toIDArray());
            // Every row whose ReachableContainerID is one of those children is re-pointed to this
            // component. For example, child C and grandchild G that both hold C as their reachable
            // container both get this component's ID.
            setList = uList( set( ReachableContainerID, inInstalledComp.getID() ) );
            execute( update(setList,
                    where(in(ReachableContainerID, reachableChildren))) );
        }

        try{
            // Loads the component definition for its TargetRef. If the TargetRef is null, trcg
            // stays null and no host is created or upgraded below.
            Component theComponent = inInstalledComp.getComponentID().getByIDQuery().select();
            TargetRef tr = theComponent.getTargetRef();
            TargetRef trcg = tr;
            /**
             * Create ConfigurationManager and generate the resource based on tr
             */
            if(null != tr){
                /**
                 * Get the ConfigGen subsystem
                 */
                ConfigGenSubsystem cgsys = 
                        HostDBSubsystem.getInstance().getApplication().getConfigGenSubsystem();
                /**
                 * Get the ConfigManager for a variableSettingsObject
                 */
                ComponentConfigManager cg = 
                            cgsys.getConfigGenerator().newComponentManager(inInstalledComp.getVariableSettingsID());
                /**
                 * Generate the targetRef
                 */
                trcg = tr.generate(cg);
            }
            // Reserves again only when the caller started with a reservation that is now null,
            // which is the rerun case after the ID was cleared below.
            if (reqHostRes && inInstalledComp.getTargetableHostReservationID() == null)
            {
                HostReservationID newRes = PersistentInstallDBContext.reserveHostForTR(trcg,previousInstalledComp);
                inInstalledComp.setTargetableHostReservationID(newRes);
            }
            
            if(previousInstalledComp != null)
            {
                // Marks every still-installed row whose root is the previous component as
                // uninstalled at the new install date, so the whole previous tree is retired and
                // not just its top row.
                execute(update(uList(set(UninstallDate,installDate),
                                     set(InstallStatus,UNINSTALLED)),
                               where(and(isInstalled(),
                                         equals(RootContainerID,previousInstalledComp.getID())))));

                // Dependencies are moved from the old ID to the new one first. The dependencies
                // and resources created by the old tree are deleted after that.
                DependencySQLOps.DEFAULT.upgradeDependencies( previousInstalledComp.getID(),
                                                              inInstalledComp.getID() );
                // Any dependent relationships created by previousInstalledComp
                // and/or child components must be deleted
                deleteDependentObjectsCreatedByIncludingChildren(previousInstalledComp.getID());
                                
                if (trcg != null)
                {
                final Host previouslyInstalledHost =
                    SingleHostQuery.byInstalledComponentID(previousInstalledComp.getID()).select();
                    // upgrade the host
                
                    previouslyInstalledHost.reinstallTargetableComponentHost(trcg,
                                                                             inInstalledComp.getID(),
                                                                             inInstalledComp.getTargetableHostReservationID());
                    inInstalledComp.setTargetableHostReservationID(null);
                
                    try {
                        // save runs inside doPrivileged, and any checked exception it throws comes
                        // back wrapped in PrivilegedActionException, which
                        // processPrivilegedException unwraps.
                        AccessController.doPrivileged(new PrivilegedExceptionAction() {
                            public Object run() throws RPCException, PersistenceManagerException
                            {
                                previouslyInstalledHost.save();
                                return null;
                            }
                        });
                    } catch (PrivilegedActionException e) {
                        processPrivilegedException(e);
                    }
                }
            }
            else
            {
                if(trcg != null)
                {
                    // A first install with a target reference gets a new Host, built from trcg,
                    // the component ID and the reservation.
                    final Host h = new Host(trcg, inInstalledComp.getID(), inInstalledComp.getTargetableHostReservationID());
                    inInstalledComp.setTargetableHostReservationID(null);
                    try {
                        AccessController.doPrivileged(new PrivilegedExceptionAction() {
                            public Object run() throws RPCException, PersistenceManagerException
                            {
                                h.save();
                                return null;
                            }
                        });
                    } catch (PrivilegedActionException e) {
                        processPrivilegedException(e);
                    }
                }
                            
            }
        }catch (TransportException tpe){
            // Transaction.execute declares only PersistenceManagerException, so transport, RPC,
            // subsystem and config-generation failures are wrapped in it.
            throw new PersistenceManagerException(tpe);
        }catch (RPCException rpce){
            throw new PersistenceManagerException(rpce);
        }catch (UnsupportedSubsystemException e){
            throw new PersistenceManagerException(e);
        }catch (ConfigGenException cge){
            throw new PersistenceManagerException(cge);
        }
    }

    /**
     * Rethrows an RPCException or PersistenceManagerException unchanged and wraps any other cause
     * in PersistenceManagerException.
     */
    private void processPrivilegedException(PrivilegedActionException e) throws RPCException, PersistenceManagerException {
        if (e.getException() instanceof RPCException) {
            throw (RPCException) e.getException();
        } else if (e.getException() instanceof PersistenceManagerException) {
            throw (PersistenceManagerException) e.getException();
        } else {
            throw new PersistenceManagerException(e.getException());
        }
    }

    public void uninstallComponent(final InstalledComponent inInstalledComp,
                                   final Date uninstallDate,
                                   final InstalledComponentID uninstaller)
        throws PersistenceManagerException
    {
        // Same transaction layering as installComponent, but no host lock is taken here.
        PersistentInstalledComponent.retryOnDeadlock(
            new ReEntrantTransaction()
            {
                public Object execute() throws PersistenceManagerException
                {
                    PersistenceManager.getInstance().getTransactionManager().transact(
                                 new Transaction()
                     {
                         public Object execute() throws PersistenceManagerException
                         {
                             uninstallComponentTR(inInstalledComp, uninstallDate, uninstaller);
                     return null;
                         }
                     }
                         );
                     return null;
                }
            }
            );
    }

    private void uninstallComponentTR(InstalledComponent inInstalledComp,
                                      Date uninstallDate,
                                      InstalledComponentID uninstaller)
        throws PersistenceManagerException
    {
        final InstalledComponentID iCompID = inInstalledComp.getID();
                
        // Records the uninstall date and sets status UNINSTALLED.
        SetList setList = uList(set( UninstallDate, uninstallDate ),
                                set( InstallStatus, UNINSTALLED ));

        // Holds the component's own ID plus the IDs the link table returns under it.
        InstalledComponentID []descendants = childrenOf(iCompID);
        // Only rows that are still installed are updated, so rows already uninstalled keep their
        // earlier uninstall date.
        WhereClause where =
            where(and(isInstalled(),
                      in(ID,rList(descendants))));
            
        execute(update(setList, where));

        // The uninstaller is passed along so that its own dependency on this component is removed
        // as well.
        deleteDependentObjectsCreatedByIncludingChildren(iCompID, uninstaller, descendants);
        
        try
        {
            // Finds the host tied to this component. If there is none, NoResultsFoundException is
            // caught below and nothing is deleted.
            final SummaryHost trHost = SingleHostQuery.
                byInstalledComponentID(inInstalledComp.getID()).selectSummaryView();
            try
            {
                AccessController.doPrivileged(new PrivilegedExceptionAction()
                {
                    public Object run() throws RPCException, PersistenceManagerException
                    {
                        try
                        {
                            // The host ID is deleted with delete locking turned off. The inner
                            // catches rethrow RPC and persistence exceptions unchanged and wrap
                            // anything else, to fit run()'s throws clause.
                            DeleteSession.executeDeleteLocksDisabled(
                                new DisableDeleteLocking()
                                {
                                    public Object run() throws Exception
                                    {
                                        trHost.getID().delete();
                                        return null;
                                    }
                                });
    
                            return null;
                        }
                        catch (RPCException e) { throw e; }
                        catch (PersistenceManagerException e) { throw e; }
                        catch (Exception e) { throw new PersistenceManagerException(e); }
                    }
                });
            } catch (PrivilegedActionException e) {
                processPrivilegedException(e);
            }
        }
        catch (NoResultsFoundException nrfe)
        {
            // there is no host associated with the installed component - ignore
        }
        catch (RPCException re)
        {
            // An RPCException from the host lookup, or one unwrapped by
            // processPrivilegedException, is rethrown as PersistenceManagerException.
            throw new PersistenceManagerException(re);
        }
    }

    private InstalledComponentID[] childrenOf(InstalledComponentID parentID)
      throws PersistenceManagerException
    {
        // The set starts with parentID, so the result always contains it; a set also drops any
        // duplicate IDs the link table adds.
        InstalledComponentIDSet set=new InstalledComponentIDSet();

        set.add(parentID);
        InstalledCompToInstalledCompLinkTable linkTab=InstalledCompToInstalledCompLinkTable.DEFAULT;
        linkTab.getByParentID(parentID,set);
        return set.toIDArray();
    }

    private void deleteDependentObjectsCreatedByIncludingChildren(InstalledComponentID id)
        throws PersistenceManagerException
    {
        // The upgrade path passes no uninstaller, so only the dependencies whose dependant is in
        // the tree are removed.
        deleteDependentObjectsCreatedByIncludingChildren(id, null, childrenOf(id));
    }

    private void deleteDependentObjectsCreatedByIncludingChildren(InstalledComponentID id,
                                                                  InstalledComponentID uninstaller,
                                                                  InstalledComponentID[] descendants)
        throws PersistenceManagerException
    {
        // Installed resources and their events are removed first, then the dependency rows.
        deleteResourcesInstalledBy(descendants);
        deleteDependencies(id, uninstaller, descendants);
    }

    private void deleteDependencies(InstalledComponentID id,
                                    InstalledComponentID uninstaller,
                                    InstalledComponentID[] descendants)
        throws PersistenceManagerException
    {
        // delete the dependencies whose dependant is id or one of its
        // descendants, plus the dependency of the uninstaller on id
        DependencySQLOps depOps = DependencySQLOps.DEFAULT;
        // The OR holds the rows whose dependant is in descendants, plus the row where the
        // uninstaller depends on id. For example, uninstalling A with descendants [A, B] by U
        // removes the dependencies of A and B and the one where U depends on A.
        OrExp dependencies = or();
        dependencies.add(in(depOps.DependantInstalledComponentID, rList(descendants)));
        if (uninstaller != null)
        {
            // dependency of the uninstaller on id
            ConditionalExpression uninstallerDep =
                and(equals(depOps.DependeeInstalledComponentID, id),
                    equals(depOps.DependantInstalledComponentID, uninstaller));
            dependencies.add(uninstallerDep);
        }
        // first, delete any dependencies name references pointing to the dependencies
        Select s = depOps.select(sList(depOps.cID()), where(dependencies));
        DependencyToComponentNameRefTable dtcnr=DependencyToComponentNameRefTable.DEFAULT;
        execute(dtcnr.delete(where(in(dtcnr.cParentID(), s))));

        execute(delete(depOps, where(dependencies)));
    }

    private void deleteResourcesInstalledBy(InstalledComponentID[] comps)
        throws PersistenceManagerException
    {
        PersistentInstalledResourceTable resTable = PersistentInstalledResourceTable.DEFAULT;
        ROXEventFactoryTable eventTable = ROXEventFactoryTable.DEFAULT;

        WhereClause installedResources = 
            where(in(resTable.InstalledComponentID,
                     rList(comps)));

        // Resource IDs are gathered first so the events that point at them can be deleted before
        // the resources themselves.
        InstalledResourceIDSet rsrcIDSet = new InstalledResourceIDSet();
        resTable.executeIDsResult(resTable.ID, installedResources, rsrcIDSet);
        
        // Skipped when the components installed no resources, so no IN list is built from an empty
        // array.
        if ( !rsrcIDSet.isEmpty() )
        {
            ScalarList targets = rList(rsrcIDSet.toIDArray());

            // delete the events associated with the target's resources
            execute(delete( eventTable,
                            where(in(eventTable.InstalledResourceID,
                                     targets))));
                                     
            // delete the actual resources
            execute(delete( resTable,
                            where(in(resTable.ID,
                                     targets))));
        }
    }
}
