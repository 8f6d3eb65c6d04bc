/*
 * Checks, as a command, whether a user belongs to a group: the caller sets a group ID and a user
 * ID, calls execute, then reads a boolean from getResult. execute hands both IDs, group first, to
 * the group manager obtained through Context and stores its answer. The nested help class declares
 * both IDs as required arguments, aliased GID and UID, and describes the result.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

public class IsGroupMember extends SessionBase {
  private static CommandHelp sHelp = new IsGroupMemberHelp();
  private GroupID mGroupID;
  private UserID mUserID;
  /**
   * False until execute runs. Each call to execute overwrites it, so one instance can be reused
   * with new IDs by calling the setters and then execute again.
   */
  private boolean mResult;

  public IsGroupMember() {
    super();
  }

  public void setGroupID(GroupID ID) {
    mGroupID = ID;
  }

  public GroupID getGroupID() {
    return mGroupID;
  }

  public void setUserID(UserID ID) {
    mUserID = ID;
  }

  public UserID getUserID() {
    return mUserID;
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
    setResult(groupManager.isGroupMember(getGroupID(), getUserID()));
  }

  protected static class IsGroupMemberHelp extends SessionBaseHelp {
    /**
     * Each command's help keys use their own prefix, so this command's argument and result
     * descriptions are looked up separately from those of the other group commands.
     */
    private static final String COMMAND_PREFIX = "KEY:ui.udb.g.cu.";
    private static final String MSG_GROUPID_DESC =
        COMMAND_PREFIX + "GROUPID_DESC";
    private static final String MSG_USERID_DESC =
        COMMAND_PREFIX + "USERID_DESC";
    private static final String MSG_RESULT_DESC =
        COMMAND_PREFIX + "RESULT_DESC";
    private static final String MSG_COMMAND_DESC =
        COMMAND_PREFIX + "COMMAND_DESC";

    IsGroupMemberHelp() {
      super(IsGroupMember.class, MSG_COMMAND_DESC);
    }

    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      v.addElement(new RequiredArgInfo("groupID", MSG_GROUPID_DESC,
          "GID"));
      v.addElement(new RequiredArgInfo("userID", MSG_USERID_DESC,
          "UID"));
      return v;
    }

    protected ResultInfo getResultMap() {
      return new ResultInfo("result", MSG_RESULT_DESC);
    }
  }
}
