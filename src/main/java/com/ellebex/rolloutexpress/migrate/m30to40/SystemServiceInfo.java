/*
 * Finds out, for the component currently being transformed, which features its system service
 * offers: public install and uninstall control blocks, an isConfigurable variable whose default is
 * true, and a public default snapshot block. getCurrentInfo derives a service name from the
 * current component's name, resolves these from the service component, and passes four flags to
 * the constructor, which turns the snapshot flag into a parent snapshot name. Results have getters
 * only, so they do not change after construction.
 */
package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.migrate.TransformMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemService;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl;

public class SystemServiceInfo {
  private boolean mHasInstallControl;
  private boolean mHasUninstallControl;
  private boolean mCanBeConfigTemplate;
  private String mParentSnapshotName;

  public boolean hasInstallControl() { return mHasInstallControl; }
  public boolean hasUninstallControl() { return mHasUninstallControl; }
  public boolean canBeConfigTemplate() { return mCanBeConfigTemplate; }
  public String getParentSnapshotName() { return mParentSnapshotName; }

  /**
   * Private, so instances come only from getCurrentInfo; hasDefaultSnapshot becomes the name
   * handlerDefault when true and noHandlerDefault otherwise.
   */
  private SystemServiceInfo(boolean hasInstallControl,
                            boolean hasUninstallControl,
                            boolean canBeConfigTemplate,
                            boolean hasDefaultSnapshot) {
    mHasInstallControl = hasInstallControl;
    mHasUninstallControl = hasUninstallControl;
    mCanBeConfigTemplate = canBeConfigTemplate;
    mParentSnapshotName =
        (hasDefaultSnapshot) ? "handlerDefault" : "noHandlerDefault";
  }

  /**
   * Depends on TransformMigrator holding a current object ID that is a ComponentID; any other ID
   * type makes the cast throw ClassCastException.
   */
  public static SystemServiceInfo getCurrentInfo()
      throws PersistenceManagerException, RPCException {
    final ComponentID compID =
        (ComponentID)TransformMigrator.getCurrentObjectID();
    final SummaryComponent type = compID.getByIDQuery().selectSummaryView();
    // the service name is the type name without its last three characters
    final String serviceName =
                 type.getName().substring(0, type.getName().length() - 3);
    final Component service =
                 new SystemService(serviceName).getComponent();
    final boolean hasInstall =
                    service.resolveControlBlock("install", CallSpec.PUBLIC) != null;
    final boolean hasUninstall =
                    service.resolveControlBlock("uninstall", CallSpec.PUBLIC) != null;
    final VarDecl var = service.resolveVar("isConfigurable", CallSpec.PUBLIC);
    // True only when the variable exists and its default text equals true ignoring case, e.g.
    // TRUE; a null default or any other text gives false.
    final boolean canBeConfig = 
                    var != null && Boolean.valueOf(var.getDefaultValue()).booleanValue();
    final boolean hasDefaultSnapshot =
                    service.resolveSnapshotBlock("default", CallSpec.PUBLIC) != null;
    return new SystemServiceInfo(hasInstall,
                                 hasUninstall,
                                 canBeConfig,
                                 hasDefaultSnapshot);
  }
}
