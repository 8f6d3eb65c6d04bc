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
 * <code>InstallDBContext</code> is the interface with which components can interact to affect InstallDB state.
 * This interface represents an installation context, and is thus used when querying and modifying installation state.
 * @see DependencyCheckInstallDBContext
 */
public interface InstallDBContext
{
  /**
   * Creates a base-level InstalledComponent, and persists it.
   * @param inComponentID some component (can be any type)
   * @param inInstallPath the component's installPath
   * @param inTargetID the target of the target ref upon which this component is being installed,
   * or null if this component will reside in an execution context on a host directly.
   * @param inTaskID the current task having installed this component
   * @param inPlanID the execution plan in which the task lies
   * @param inInstallBlockName the name of the component's install block
   */
  public InstalledComponent createInstalledComponent(ComponentID inComponentID, String inInstallPath,
                                                     TargetID inTargetID, GeneratedVariableSettingsID varSettingsID,
                                                     TaskID inTaskID, ExecutionPlanID inPlanID,
                                                     String inInstallBlockName,
                                                     TargetedConfigContext ctx, Caller caller)
    throws InstallDBException,RPCException,PersistenceManagerException;


  /**
   * Creates an nested InstalledComponent, and persists it.
   * @param inComponentID some component (can be any type)
   * @param inParentContainer the parent InstalledComponent which is to become parent of this new nested version
   * @param inParentContainerRefName the nested ref name for this new nested component
   * @param inInstallPath the component's installPath, absolute, or .-leading
   * @param inTaskID the current task having installed this component
   * @param inPlanID the execution plan in which the task lies
   * @param inInstallBlockName the name of this component's install block within its parent
   */
  public InstalledComponent createInstalledComponent(ComponentID inComponentID, String inInstallPath,
                                                     InstalledComponent inParentContainer,
                                                     String inParentContainerRefName,
                                                     TargetID inTargetID, GeneratedVariableSettingsID varSettingsID,
                                                     TaskID inTaskID, ExecutionPlanID inPlanID,
                                                     String inInstallBlockName,
                                                     TargetedConfigContext ctx, Caller caller)
    throws InstallDBException,RPCException, PersistenceManagerException;


  /**
   * Marks the InstalledComponent as successfully installed.
   */
  public void installComponent(InstalledComponent inIC,
                               TargetedConfigContext ctx, Caller caller,
                               NotificationManager inNM)
    throws InstallDBException, RPCException, PersistenceManagerException;


  /**
   * Marks the InstalledComponent as failed during install.
   */
  public void installComponentFailed(InstalledComponent inIC)
    throws InstallDBException, RPCException, PersistenceManagerException;


  /**
   * Determines whether an installed component can be uninstalled.  A component can only be uninstalled if it has no dependents.
   * @param inIC the InstalledComponent to uninstall
   * @param ctx the targeted config context
   * @param caller is an object describing the calling entity
   *
   * @throw DependencyViolationException
   */
  public void
  canUninstallComponent(InstalledComponent inIC,
                        TargetedConfigContext ctx, Caller caller)
    throws InstallDBException, RPCException, PersistenceManagerException;


  /**
   * Marks the InstalledComponent as uninstalled.
   * @param inIC the InstalledComponent to uninstall
   * @param ctx the targeted config context
   * @param caller is an object describing the calling entity
   * @param uninstallManager should be a uninstall specific notification manager
   */
  public void uninstallComponent(InstalledComponent inIC,
                                 TargetedConfigContext ctx,
                                 Caller caller,
                                 NotificationManager uninstallManager)
    throws InstallDBException, RPCException, PersistenceManagerException;

  /**
   * Creates a dependency, by resolving the given InstalledComponentTargeter, and creating
   * a valid dependency from the determined depended upon InstalledComponent.  Will also verify that the two components
   * reside on the same host, which will allow them to be locked for operations correctly.  Finally, verifies
   * that the dependency isn't from an InstalledComponent to one of its nested children.  These errors, when detected,
   * will be thrown as exceptions as these are assumed to be developer errors, and should thus be fixed.
   * @param inDependentVariable the variable name indicating the dependency, also used for lookup indexing
   * @param caller is an object describing the calling entity
   * @param inDependencyTargeter
   * @param ctx is the current {@link TargetedConfigContext} of the current installation
   * @return the created dependency
   */
  public Dependency createDependency(String inDependentVariable, Caller caller,
                                     InstalledComponentTargeter inDependencyTargeter,
                                     TargetedConfigContext ctx)
    throws InstallDBException, PersistenceManagerException, RPCException;


  /**
   * Queries the InstallDB to get an array of dependencies created by a given InstalledComponent.
   * The array will be empty if no Dependencies were created by the specified InstalledComponent.
   * If inDependentVariable is not null, the dependencies will be further filtered by dependent variable name
   * @param inInstalledComponentID specifies whose dependencies will be retrieved
   * @param inName a dependencyVariable to filter the dependencies by, null to leave dependencies unfiltered
   */
  public Dependency[] queryDependenciesCreatedBy(InstalledComponentID inInstalledComponentID, String inName)
    throws RPCException, PersistenceManagerException;


  /**
   * Queries the InstallDB to get an array of dependencies of other InstalledComponents on a given InstalledComponent.
   * The array will be empty if no Dependencies were created by the specified InstalledComponent.
   * If inDependentVariable is not null, the dependencies will be further filtered by dependent variable name
   * @param inInstalledComponentID specifies whose dependencies will be retrieved
   * @param inName a dependencyVariable to filter the dependencies by, null to leave dependencies unfiltered
   */
  public Dependency[] queryDependantsOf(InstalledComponentID inInstalledComponentID, String inName)
    throws RPCException, PersistenceManagerException;


  /**
   * Gets the single InstalledComponent.  Resolves any multiple results.
   */
  public InstalledComponent getInstalledComponent(HostID inHostID,
                                                  InstalledComponentRef inInstalledComponentRef)
     throws PersistenceManagerException, RPCException;

   /**
    * Gets the InstalledComponent based on the role type.  Resolves any multiple results.
    */
   public InstalledComponent getInstalledComponent(HostID inHostID,
                                                   InstalledComponentRef inInstalledComponentRef,
                                                   TargetType inTargetType)
      throws PersistenceManagerException, RPCException;

  /**
   * Gets a single InstalledComponent.  No caller information is provided, in this case, so it must be a unique result.
   */
  public InstalledComponent getInstalledComponent(HostID inHostID,
                                                  String inTypeName, String inInstallPath)
     throws PersistenceManagerException, RPCException;

   /**
    * Gets the nested InstalledComponent with the given name from the given parent InstalledComponent.
    */
   public InstalledComponent getNestedComponent(InstalledComponentID inParentID, String inName)
       throws PersistenceManagerException, RPCException;

   /**
    * Returns every component nested directly under the given parent, as an array. Unlike
    * getNestedComponent, no ref name narrows the result. The sibling query methods document an
    * empty array for no results; the same contract is not stated here.
    */
   public InstalledComponent[] getNestedComponents(InstalledComponentID inInstalledComponentID)
       throws PersistenceManagerException, RPCException;

  /**
   * Gets the InstalledComponent based on ID.
   */
  public InstalledComponent getInstalledComponent(InstalledComponentID inInstalledComponentID)
    throws PersistenceManagerException, RPCException;

}
