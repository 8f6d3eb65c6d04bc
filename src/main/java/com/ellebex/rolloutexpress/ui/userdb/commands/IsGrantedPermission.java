/*
 * Answers, as a command, whether a group holds a given permission: the caller sets a group ID and
 * a permission ID, calls execute, then reads a boolean from getResult. execute passes both IDs,
 * group first, to the group manager obtained through Context and stores its answer. The nested
 * help class declares both IDs as required arguments, aliased GID and PID, and describes the
 * boolean result.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

public class IsGrantedPermission extends SessionBase {
  private static CommandHelp sHelp = new IsGrantedPermissionHelp();
  private GroupID mGroupID;
  private PermissionID mPermissionID;
  /**
   * Defaults to false, so reading getResult before execute gives false rather than an answer.
   * Callers must run execute first.
   */
  private boolean mResult;

  public IsGrantedPermission() {
    super();
  }

  public void setGroupID(GroupID ID) {
    mGroupID = ID;
  }

  public GroupID getGroupID() {
    return mGroupID;
  }

  public void setPermissionID(PermissionID ID) {
    mPermissionID = ID;
  }

  public PermissionID getPermissionID() {
    return mPermissionID;
  }

  protected void setResult(boolean result) {
    mResult = result;
  }

  public boolean getResult() {
    return mResult;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute()
      throws Exception {
    GroupManager groupManager = Context.getUserDBAdmin().getGroupManager();
    setResult(groupManager.isGrantedPermission(getGroupID(),
      getPermissionID()));
  }

  protected static class IsGrantedPermissionHelp extends SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.udb.g.cp.";
    private static final String MSG_GROUPID_DESC =
        COMMAND_PREFIX + "GROUPID_DESC";
    private static final String MSG_PERMISSIONID_DESC =
        COMMAND_PREFIX + "PERMISSIONID_DESC";
    private static final String MSG_RESULT_DESC =
        COMMAND_PREFIX + "RESULT_DESC";
    private static final String MSG_COMMAND_DESC =
        COMMAND_PREFIX + "COMMAND_DESC";

    IsGrantedPermissionHelp() {
      super(IsGrantedPermission.class, MSG_COMMAND_DESC);
    }

    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      // Both arguments are required, and their names match this command's groupID and permissionID
      // properties.
      v.addElement(new RequiredArgInfo("groupID", MSG_GROUPID_DESC,
          "GID"));
      v.addElement(new RequiredArgInfo("permissionID",
          MSG_PERMISSIONID_DESC, "PID"));
      return v;
    }

    protected ResultInfo getResultMap() {
      return new ResultInfo("result", MSG_RESULT_DESC);
    }
  }
}
