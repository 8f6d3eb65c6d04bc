package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.config.VariableSettingsManager;
import com.ellebex.rolloutexpress.difference.DifferenceInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.rule.RuleMetaDataManager;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.net.transport.TransportServices;
import com.ellebex.rolloutexpress.node.NodeAdminSubsystem;
import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.UIContextServices;
import com.ellebex.rolloutexpress.ui.web.WebServerSubsystem;

/**
 * WebUIApplicationInterface is the interface the web UI (webapp) uses
 * to access the application.
 */

public interface WebUIApplicationInterface
{
  /**
   * @return the WebServerSubsystem implemenation for this plat form
   */
  public WebServerSubsystem getWebServerSubsystem();


  /**
   * @return the UIContextServices implemenation for this plat form
   */
  public UIContextServices getUIContextServices();

  /**
   * Accessor for the DifferenceDBInterface of this application. DifferenceInterface on the next
   * line is a separate accessor with its own type.
   */
  public DifferenceDBInterface getDifferenceDBInterface();
  public DifferenceInterface   getDifferenceInterface();
  /**
   * The getter is named getNotificationInterface, but implementers return the
   * NotificationRPCInterface type.
   */
  public NotificationRPCInterface getNotificationInterface();

  /**
   * @return the UserManager for this application.
   */
  public UserManager getUserManager();

  /**
   * The group, permission and session getters put a User prefix in their names but not in their
   * return types.
   */
  public GroupManager getUserGroupManager();

  public PermissionManager getUserPermissionManager();

  public SessionManager getUserSessionManager();

  /**
   * @return PlanInterface
   */
  public PlanInterface getPlanInterface() ;

  /**
   * @return returns ResourceSubsystem instance.
   */
  public ResourceSubsystem getResourceSubsystem();

  /**
   * @return VariableSettingsManager that provides a way
   *         to set system defined variables
   */
  public VariableSettingsManager getVariableSettingsManager();

  /**
   * @return the rule meta data manager of this application
   */
  public RuleMetaDataManager  getRuleMetaDataManager () ;

  /**
   * accessor method.
   * return the transport service object used by this application.
   *
   * @return TransportServices associated with this application
   */
  public TransportServices getTransportServices ();

  /**
   * Accessor for the InstallDBManager of this application.
   */
  public InstallDBManager getInstallDBManager();
  /**
   * returns an instance of NodeManagementServices for this Application.
   *
   * @return NodeManagementServices instances
   */
  public NodeManagementServices getNodeManagementServices();

  /**
   * Accessor for the NodeAdminSubsystem. It is separate from getNodeManagementServices above and
   * has a different type.
   */
  public NodeAdminSubsystem getNodeAdminSubsystem ();

  /**
   * accessor method.
   * @return the build number
   */
  public String getRoxBuildNumber ();

  /**
   * accessor method.
   * @return the version string
   */
  public String getRoxVersionString() ;

  /**
   * Returns the home directory path as a String, not a File.
   */
  public String getHomeDirAbsPath ();


}
