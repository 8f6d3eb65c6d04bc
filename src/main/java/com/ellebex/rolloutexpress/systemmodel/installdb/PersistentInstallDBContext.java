package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.event.ROXComponentEvent;
import com.ellebex.rolloutexpress.event.ROXComponentInstallEvent;
import com.ellebex.rolloutexpress.event.ROXComponentUninstallEvent;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.TargetRef;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostReservationID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ReservationNotFoundException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.util.logger.Logger;

import java.util.Date;

/**
 *Implementation of the InstallDBContext interface that accesses the database.
 */
public class PersistentInstallDBContext
    extends InstallDBContextBase
    implements InstallDBContext {



  public InstalledComponent createInstalledComponent(ComponentID componentID,
      String installPath, TargetID targetID,
      GeneratedVariableSettingsID varSettingsID,
      TaskID taskID, ExecutionPlanID planID,
      String installBlockName,
      TargetedConfigContext ctx, Caller caller)
      throws InstallDBException, RPCException, PersistenceManagerException {
    // Delegates with no parent container and no ref name, so the component is not nested.
    return createInstalledComponent(componentID, installPath, null, null, targetID, varSettingsID, taskID, planID, installBlockName, ctx, caller);
  }

  /**
   * Create an InstalledComponent instance and save its data.
   * <B>Important:</B> you must call installComponent() to mark the InstalledComponent as installed in the database.
   *
   * @param componentID
   *        The component from which this InstalledComponent was created
   * @param installPath
   *        The install path of this component; may be null.
   *
   * @param parentContainer
   *        If this InstalledComponent instance represents a nested component then the parent container
   *        should be set to this value.  Otherwise the value should be null.
   * @param parentContainerRefName
   *        If this InstalledComponent instance represents a nested component then the reference name that was
   *        used to add this component to the parent container template should be set to this value.  Otherwise
   *        the value should be null.
   *
   * @param targetID
   *        The target to which this InstalledComponent was installed.
   * @param varSettingsID
   *        The ID containing the variable settings given to this component (or container if this instanc
   *        represents a nested component) during the install operation.
   * @param taskID
   *        The ID of the task that installed this component
   * @param planID
   *        The ID of the plan of which this component was a part
   * @param installBlockName
   *        The Fully qualified name of the install block within the plan of which this component was a part
   * @param caller
   *        Info necessary for integrity / configGen checks
   * @return the new InstalledComponent
   */
  public InstalledComponent createInstalledComponent(ComponentID componentID,
                                                     String installPath,
                                                     InstalledComponent parentContainer,
                                                     String parentContainerRefName,
                                                     TargetID targetID,
                                                     GeneratedVariableSettingsID varSettingsID,
                                                     TaskID taskID, ExecutionPlanID planID,
                                                     String installBlockName,
                                                     TargetedConfigContext ctx, Caller caller)
    throws InstallDBException, RPCException, PersistenceManagerException {

    //get the component that will be installed
    Component theComponent = componentID.getByIDQuery().select();

    //create the new installed component instance and check the isUpgrade case
    InstalledComponent newInstalledComponent = newInstalledComponent(componentID,
                                                                     installPath, parentContainer,
                                                                     parentContainerRefName,
                                                                     targetID, varSettingsID,
                                                                     taskID, planID, installBlockName);
    // A non-null result means an earlier installed component would be replaced; only then is the
    // upgrade validated, which throws if its dependants would break.
    InstalledComponent previousInstalledComp = isUpgrade(newInstalledComponent, ctx, caller);

    //make sure that upgrade is possible.
    if(previousInstalledComp != null){
      canUpgrade(newInstalledComponent,previousInstalledComp, ctx, caller);
    }

    // attach targetable host info
    TargetRef tr = null;
    // With no component or no target ref, no host is reserved and the reservation ID stays null.
    if(null != theComponent){
        tr = theComponent.getTargetRef();
    }

    HostReservationID rid = null;

    if(null != tr){
      try{
            // The host is validated before reserving, so an invalid host never leaves a
            // reservation behind.
            TargetRef trcg = cgTargetRef( newInstalledComponent, tr );
            Host.validateTargetableComponentHost( trcg );
            rid = reserveHostForTR(trcg, previousInstalledComp);
      } catch ( TransportException e ) {
        throw new InstallDBException(e);
      } catch (ConfigGenException e) {
        throw new InstallDBException(e);
      }
    }

    // attach target info to the InstalledComponent
    newInstalledComponent.setTargetableHostReservationID(rid);

    //now save the components data
    boolean saveFailed = true;
    // The reservation is released only when save throws; on success it stays attached to the
    // component until installComponent or installComponentFailed releases it.
    try {
      newInstalledComponent.getData().save();
      saveFailed = false;
    }
    finally {
      // and we have to release anything we reserved above
      if( saveFailed && rid != null ) {
        HostDBSubsystem.getInstance().releaseReservation( rid );
      }
    }
    return newInstalledComponent;
  }


  //--------- Helper operations ----------
  /**
   * <p/>
   * Reserve the targetable host in the hostDB if necessary
   *
   * @param trcg            the targetRef of the component that will be installed
   * @param prevInstComp    the (possibly null) prior install info
   * @return                the (possibly null) hostreservation id
   * @throws com.ellebex.rolloutexpress.net.transport.TransportException
   *
   * @throws com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException
   *
   * @throws com.ellebex.rolloutexpress.net.rpc.RPCException
   */
  static HostReservationID reserveHostForTR(TargetRef trcg, InstalledComponent prevInstComp)
      throws TransportException, PersistenceManagerException, RPCException {
    //Figure out which host if any we need to reserve--we reserve for upgrade only if the host name changes
    HostReservationID rid = null;
    // A fresh install reserves the host by name and IP. An upgrade reserves only when the host
    // name differs from the previous one, and then with a null IP; the same name returns null.
    if(prevInstComp == null){
      //just reserve the host
      rid = HostDBSubsystem.getInstance().reserveHost(trcg.getHostName(),
                                                      trcg.getIPAddr());
    }
    else{
      //look up the old host target and compare the names
      Host previouslyInstalledTargetRefHost = SingleHostQuery.byInstalledComponentID(prevInstComp.getID()).select();

      //if the names are different we will need to reserve the new host
      if(!previouslyInstalledTargetRefHost.getName().equals(trcg.getHostName())){
        rid = HostDBSubsystem.getInstance().reserveHost(trcg.getHostName(),
                                                        null); //null IP address for the upgrade case
      }
    }
    return rid;
  }

  public void installComponent(InstalledComponent inComp,
                               TargetedConfigContext ctx,
                               Caller caller,
                               NotificationManager inNotificationManager)
    throws InstallDBException, RPCException, PersistenceManagerException {
    InstalledComponent previousInstalledComp = null;

    // The upgrade check is repeated at install time so the SQL step is given the current previous
    // component, if any.
    try {
       //make a last chance test for upgrade
      previousInstalledComp = isUpgrade(inComp, ctx, caller);
      // The event date is written both to the database and to the in-memory data so the two agree.
      ROXComponentInstallEvent installEvent = ROXComponentEvent.install(inComp.getID(), false);
      InstalledComponentSQLOps.DEFAULT.installComponent(inComp, previousInstalledComp, installEvent.getDate());
      //set the installdate on the data to the correct value
      inComp.getData().setInstallDate(installEvent.getDate());
      //send the event and wait till it is processed.
      inNotificationManager.notifyAndWait(installEvent);
    }
    finally {
      // The host reservation is released whether the install succeeds or throws.
      if( inComp != null && inComp.getTargetableHostReservationID() != null ){
        HostDBSubsystem.getInstance().releaseReservation( inComp.getTargetableHostReservationID() );
      }
    }
  }

  public void installComponentFailed(InstalledComponent inComp)
    throws InstallDBException, RPCException, PersistenceManagerException {
    try {
      // Marks the component uninstalled with the current time and no uninstaller ID.
      InstalledComponentSQLOps.DEFAULT.uninstallComponent(inComp, new Date(), null);
    }
    finally {
      // A missing reservation is only logged as a warning so cleanup of a failed install does not
      // throw for it; other release failures still propagate.
      if( inComp != null && inComp.getTargetableHostReservationID() != null ) {
        try {
          HostDBSubsystem.getInstance().releaseReservation( inComp.getTargetableHostReservationID() );
        }
        catch( ReservationNotFoundException e ) {
          if( Logger.isWarnEnabled(this) ) {
            Logger.warn( new ROXMessage("hostdb.NO_RESERVATION").toString(), this );
          }
        }
      }
    }
  }


  public void uninstallComponent(InstalledComponent inComp,
                                 TargetedConfigContext ctx,
                                 Caller caller,
                                 NotificationManager inNotificationManager)
      throws InstallDBException, RPCException, PersistenceManagerException {

    ROXComponentUninstallEvent uninstallEvent = ROXComponentEvent.uninstall(inComp.getID(), false);
    // The stored uninstall date is the event's date; notification then waits until the event is
    // processed.
    InstalledComponentSQLOps.DEFAULT.uninstallComponent(inComp, uninstallEvent.getDate(), getUninstallerID(caller));
    inNotificationManager.notifyAndWait(uninstallEvent);
  }

  //--------- Dependency operations ----------

  public Dependency createDependency(String inName, Caller caller, InstalledComponentTargeter inDependencyTargeter, TargetedConfigContext ctx) throws InstallDBException, PersistenceManagerException, RPCException {

    // before creating/ anything verify the dependency target does not
    // introduce any circular dependency
    validateDependencyTarget(caller, inDependencyTargeter, ctx );
    // The dependency is built and saved only after validateDependencyTarget passes, so a circular
    // dependency leaves nothing saved.
    Dependency dep = new Dependency(inName, caller, inDependencyTargeter, ctx, this);

    //save the dependency and the contexts
    dep.save();

    return dep;
  }

  public Dependency [] queryDependenciesCreatedBy(InstalledComponentID creatingInstalledComponentID, String depName) throws RPCException, PersistenceManagerException {
    MultiDependencyQuery q = MultiDependencyQuery.byDependenciesCreatedBy(creatingInstalledComponentID);
    q.setNameFilter(depName);
    return q.select();
  }

  public Dependency [] queryDependantsOf(InstalledComponentID installedComponentID, String depName) throws RPCException, PersistenceManagerException {
    MultiDependencyQuery q = MultiDependencyQuery.byDependantsOf(installedComponentID);
    q.setNameFilter(depName);
    return q.select();
  }


  //--------- Various Lookup methods operations ----------

  public InstalledComponent getInstalledComponent(HostID hostID, InstalledComponentRef compRef, TargetType lookupType)
    throws PersistenceManagerException, RPCException {

    MultiInstalledComponentQuery q = MultiInstalledComponentQuery.byCompRef(hostID, lookupType, compRef, null);
    InstalledComponent[] result = q.selectICView();
    // No installed component for the ref yields null rather than an exception.
    if( result.length == 0 ) {
      return null;
    }

    //if this is a nested component, look it up only by the container name
    //since there is ever only one referenced nested component for a given name
    //otherwise look up call compatibility across ALL installed components in the
    //result set

    if( shouldCheckCallCompatibility(compRef) ) {
      // With call compatibility, the ref is resolved to a component ID and the first result whose
      // component is call compatible wins; an unresolvable ref or no compatible result yields
      // null. Otherwise the first result is returned.
      ComponentID origID;
      try {
        origID = SingleComponentQuery.byRef(compRef).selectSummaryView().getID();
      }
      catch( NoResultsFoundException e ) {
        return null;
      }

      //they want call-comp. check all the installed components
      // in the result set and see if any matches this  one
      for( int i = 0; i < result.length; i++ ) {
        InstalledComponent ic = result[i];
        if( ic.getComponentID().isCallCompatibleWith( origID )) {
          return ic;
        }
      }

      return null;
    }

    //just take the first
    return result[0];
  }

  public InstalledComponent getInstalledComponent(HostID hostID, String typeName, String installPath)
    throws PersistenceManagerException, RPCException {
    // look up at most one installed component of the given type and install path
    MultiInstalledComponentQuery q =
      MultiInstalledComponentQuery.byType(hostID, TargetType.CURRENT, typeName, installPath);
    // Page 1 of size 1 fetches at most one row; with several matches, which one is returned
    // depends on the query's order.
    q.setPageNum(1);
    q.setPageSize(1);
    InstalledComponent[] result = q.selectICView();

    if( result.length == 0 ) {
      return null;
    }
    return result[0];
  }


  public InstalledComponent getNestedComponent(InstalledComponentID parentID, String compRefName)
      throws PersistenceManagerException, RPCException {

    SingleInstalledComponentQuery q = SingleInstalledComponentQuery.byParentContainer(parentID, compRefName);
    try {
      // No match returns null instead of throwing.
      return q.select();
    }
    catch(NoResultsFoundException e) {
      return null;
    }
  }

  public InstalledComponent[] getNestedComponents(InstalledComponentID parentID) throws PersistenceManagerException, RPCException {
    MultiInstalledComponentQuery q = MultiInstalledComponentQuery.byParentContainer(parentID);
    return q.selectICView();
  }

  //a basic validation method used to check if a component instance can be cleanly overwritten by another.
 void canUpgrade(InstalledComponent newInstalledComp, InstalledComponent previousInstalledComp, TargetedConfigContext ctx, Caller caller)
   throws InstallDBException, PersistenceManagerException, RPCException {

    //get the component that will be installed
    Component theComponent = newInstalledComp.getComponentID().getByIDQuery().select();

    //make sure that the component type is valid
    validateReinstall(theComponent, newInstalledComp, previousInstalledComp );

    try{
      // Every dependant of the previous component is checked against the new one; any violation is
      // rethrown as a single cannot-upgrade error naming both components.
      Dependency[] depArray = MultiDependencyQuery.byDependantsOf(previousInstalledComp.getID()).select();
      // The check context uses the current host of the previous component's target.
      DependencyCheckInstallDBContext theContext = new DependencyCheckInstallDBContext(previousInstalledComp.getTargetID().getByIDQuery().selectSummaryView().getCurrentHostID(), newInstalledComp, this);
      for(int i = 0; i < depArray.length; i++){
        //check with the new installed comp and the new install operation
        depArray[i].checkDependency(ctx.getTargetHost(), newInstalledComp, theContext);
      }
    }
    catch(DependencyViolationException e){
      throw DependencyViolationException.cannotUpgradeComponentDoesNotSatisfyDependants(newInstalledComp, previousInstalledComp);
    }
  }

}
