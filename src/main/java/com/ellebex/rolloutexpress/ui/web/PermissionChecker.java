package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.difference.DifferencePermission;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistPermission;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMember;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.JobInfo;
import com.ellebex.rolloutexpress.systemmodel.userdb.TaskPermission;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.Permission;

/**
 *
 * JSP Pages can use the PermissionChecker to find out if the current user
 * has the proper permission for an action.  These calls return BOOLEAN
 * VALUES ONLY.  THEY DONT THROW AccessControlException IF FALSE.
 *
 */


public class PermissionChecker
{

  /**
   * Checks if the current user has the input permission.
   * returns false if not, and true if so.
   */
  public static boolean hasPermission(Permission perm)
  {
    // AccessController.checkPermission tests the current thread's access control context and
    // throws AccessControlException unless every protection domain on it grants perm. Only that
    // exception is turned into false. A null perm, which gives NullPointerException, or any other
    // runtime exception still reaches the caller.
    try
    {
      AccessController.checkPermission(perm);
      return true;
    }
    catch (AccessControlException ace)
    {
      return false;
    }

  }




  /**
   * Checks if the current user has write access on the given folder.
   */

  public static boolean hasWriteOnFolder(FolderID folderID)
  {

    FolderPermission writeOnFolder = new FolderPermission(folderID,
                                                    "write");
    return hasPermission(writeOnFolder);
  }




  /**
   * @return true if the current user has write access to any folder.
   */
  public static boolean hasWriteOnAnyFolder()
  {

    FolderPermission writeOnAnyFolder = FolderPermission.createTestAnyFolder(
                                       "write");
    return hasPermission(writeOnAnyFolder);
  }

  public static boolean hasExecuteOnFolder(FolderID folderID)
  {
      // Tests whether the user can execute in the folder on any host.
      FolderPermission executeAnywherePermission = FolderPermission.createTestExecuteAnywhere( folderID );

      return hasPermission( executeAnywherePermission );
  }

  public static boolean hasDeleteHistoryOnFolder(FolderID folderID)
  {
      // Tests whether the user can delete run history in the folder on any host.
      FolderPermission deleteHistoryAnywherePermission = FolderPermission.createTestDeleteHistoryAnywhere( folderID );

      return hasPermission( deleteHistoryAnywherePermission );
  }


  public static boolean hasExecuteOnSystemFolder()
  {
     // Any failure while looking up the system folder or checking it returns false, the same as a
     // denial. The cause is logged only when debug logging is on for this class.
     try {
       FolderID systemFolderID = getSystemFolderID();
       return hasExecuteOnFolder( systemFolderID );
    } catch ( Exception e ){
       if (Logger.isDebugEnabled(PermissionChecker.class)) {
         Logger.debug("Unexpected exception", e, PermissionChecker.class);
       }
      return false;
    }

  }

  /**
   * Checks whether the current user has execute permission against a particular
   * host on the system folder
   * @param hostID The host ID to check for.
   * @return false if not permitted or if the check fails
   */
  public static boolean hasExecuteOnSystemFolderForHost( HostID hostID )
  {
     // Unlike hasExecuteOnSystemFolder, this drops failures without logging. A lookup failure
     // therefore cannot be told apart from a denial, even with debug logging on.
     try {
       FolderID systemFolderID = getSystemFolderID();
       // This checks one named host. hasExecuteOnSystemFolder uses the execute-anywhere test
       // instead.
       FolderPermission executeOnFolderHostDuo =
            FolderPermission.createExecutePermission( systemFolderID, hostID );
       return hasPermission( executeOnFolderHostDuo );
    } catch ( Exception e ){
      return false;
    }
  }


  public static boolean hasCheckinCurrentOnFolder(FolderID folderID)
  {

    FolderPermission checkinCurrentOnFolder = new FolderPermission(folderID,
                                                           "checkin");
    return hasPermission(checkinCurrentOnFolder);
  }

  public static boolean hasAutoRunOnFolder(FolderID folderID)
  {
    FolderPermission autoRunOnFolder = new FolderPermission(folderID,
                                               "autorun");
    return hasPermission(autoRunOnFolder);
  }



  public static boolean hasWriteOnSystemService()
  {

    PersistPermission writeOnSystemService = new PersistPermission("SystemServiceRef",
                                                          "write" );
    return hasPermission(writeOnSystemService);
  }




  public static boolean hasWriteOnComponentType()
  {

    PersistPermission writeOnComponentType = new PersistPermission("ComponentTypeRef",
                                                          "write");
    return hasPermission(writeOnComponentType);
  }



  /**
   * Checks plugindb.Plugin:write
   */
  public static boolean hasWriteOnPlugin()
  {
    PersistPermission writeOnPlugin = new PersistPermission("plugindb.Plugin",
                                                   "write");
    return hasPermission(writeOnPlugin);
  }



  /**
   * If the user has hostdb.host.*:write, this method returns true.
   * This permission governs write access to *all* host related data.
   * Hosts, host types, host sets, and host searches would all
   * return true in such a case.
   */
  public static boolean hasWriteOnHosts()
  {
    PersistPermission hostPerm = new PersistPermission("hostdb.host.*",
                                                "write");
    return hasPermission(hostPerm);
  }

  /**
   * Same as hasWriteOnHosts().
   */

  public static boolean hasWriteOnHostTypes()
  {
    // Host types, sets and searches all share the single hostdb.host.* write permission. Giving
    // one of them its own check means changing only that delegating method.
    return hasWriteOnHosts();
  }

  /**
   * Same as hasWriteOnHosts().
   */
  public static boolean hasWriteOnHostSets()
  {
    return hasWriteOnHosts();
  }

  /**
   * Same as hasWriteOnHosts().
   */
  public static boolean hasWriteOnHostSearches()
  {
    return hasWriteOnHosts();
  }

  /**
   * Checks rule.Rule:write
   */
  public static boolean hasWriteOnRules()
  {
    PersistPermission writeOnRules = new PersistPermission("rule.Rule",
                                                   "write");
    return hasPermission(writeOnRules);
  }


  /**
   * Checks differencedb.DifferenceSettings:write
   */
  public static boolean hasWriteOnDiffs()
  {
    PersistPermission writeOnDiffs = new PersistPermission("differencedb.DifferenceSettings",
                                                   "write");
    return hasPermission(writeOnDiffs);
  }


  /**
   * @return true if the user may run a difference on any host
   */

  public static boolean hasDiffRun()
  {
    // The target is the fixed word "anyhost" and the actions are null, so no specific host is
    // named.
    DifferencePermission runDiffOnAnyHost = new DifferencePermission("anyhost", null);
    return hasPermission(runDiffOnAnyHost);
  }



  /**
   * Checks permission userdb.*:write.  If user has this, she has write
   * permission on anything userdb related, including both users and groups.
   */
  public static boolean hasWriteOnUsers()
  {
    PersistPermission writeOnUsers = new PersistPermission("userdb.*",
                                                           "write");
    return hasPermission(writeOnUsers);
  }



  /**
   * Same as hasWriteOnUsers().
   */
  public static boolean hasWriteOnGroups()
  {
    // Groups have no separate check. Any user granted userdb.* write gets true here as well.
    return hasWriteOnUsers();
  }





  /**
   * Checks the TaskPermission for the given job's task owner.
   */
  public static boolean hasTaskOwnerPermission(JobInfo ji)
  {
    // A null ji throws NullPointerException before any check is made. The permission is built from
    // the job's task owner and tested against the current caller's context.
    TaskPermission perm = new TaskPermission(ji.getTaskOwner());
    return hasPermission(perm);
  }

  /**
   * Check to see if the plugin member is allowed to be modified. i.e.) add/remove
   * or rename members. Members that belong to a plugin may not be modified;
   * members without an associated plugin may.
   */
  public static boolean hasWriteOnPlugin(PluginMember pm) {

    // No access-control check is made here, so the answer is the same for every user: true exactly
    // when the member has no plugin. The no-argument hasWriteOnPlugin does check
    // plugindb.Plugin:write, so callers that need both must call both. A null pm throws
    // NullPointerException.
    return (pm.getPluginID()==null);
  }

  /**
   * Gets the system folder ID
   */
  private static FolderID getSystemFolderID() throws RPCException, PersistenceManagerException {

     // Both system-folder checks catch these declared exceptions as Exception and turn them into
     // false.
     return SystemPluginConstants.getInstance().SYSTEM_FOLDER_ID;
  }
}
