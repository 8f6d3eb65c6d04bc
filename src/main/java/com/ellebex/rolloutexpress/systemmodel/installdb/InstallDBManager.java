package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledResourceRef;

/**
 * Main install database API, callable via RPC.
 *
 */
public interface InstallDBManager
    extends RPCInterface {



  /**
   * Creates an InstalledResource to represent the given Resource that was just installed.
   * This InstalledResource may be used within the enclosing InstallDB-managed block (or within the
   * InstalledComponent installProcess it it is an install).  Resources are managed in the context
   * of an InstalledComponent from which they were installed.  This InstalledComponent must already
   * exist.
   * INSTALLER-ONLY
   *
   * @param inInstalledComponentID "owner" of this installed resource.  should be the installing installedComponent
   * @param inResourceID resource being installed
   * @param inInstallPath actual path on disk where resource was installed, relative to InstalledComponent installPaths
   * @return InstalledResource representing the resource install
   */
  public InstalledResource createInstalledResource
                               (InstalledComponentID inInstalledComponentID,
                                ResourceID inResourceID,
                                String inInstallPath)
    throws InstallDBException, RPCException;



  /**
   * Returns a temporary InstalledResource which can be used within the enclosing InstallDB-managed block
   * for the purposes of performing uninstall of that resource.
   * INSTALLER-ONLY
   *
   * @param inInstalledComponentID "owner" of this installed resource to uninstall.  This should be the uninstalling InstalledComponent
   * @param inResourceID resource being un/installed
   * @param inInstallPath full path to the resource, relative from its InstalledComponent installPath directory
   * @return InstalledResource relating to resource being uninstalled
   */
  public InstalledResource createTempInstalledResource
                               (InstalledComponentID inInstalledComponentID,
                                ResourceID inResourceID,
                                String inInstallPath)
    throws RPCException;


  /**
   * Given an InstalledResource ID, returns the actual InstalledResource that has been given that id.
   * INSTALLER ONLY
   */
  public InstalledResource getInstalledResource(InstalledResourceID inID)
    throws InstallDBException, RPCException, NoResultsFoundException;


  /**
   * Returns all InstalledResources belonging to the specified InstalledComponent, all resource types.
   *
   * @param inID is the container (InstalledComponent) of the resources to be found
   */
public InstalledResource[] queryResourcesInstalledBy(InstalledComponentID inID)
    throws InstallDBException, RPCException;

  /**
   * Returns all InstalledResources belonging to the specified InstalledComponent, and of a given resource type.
   * @param inID is the container (InstalledComponent) of the resources to be found
   * @param inRef defines the types of resources being queried
   */

  public InstalledResource[] queryResourcesInstalledBy(InstalledComponentID inID, InstalledResourceRef inRef)
      throws InstallDBException, RPCException;


}
