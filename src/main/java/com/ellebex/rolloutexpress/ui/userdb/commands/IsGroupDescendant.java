/*
 * Checks, as a command, whether one group descends from another: the caller sets a parent and a
 * child group ID, calls execute, then reads a boolean from getResult. execute passes the parent ID
 * first and the child ID second to the group manager obtained through Context and stores the
 * answer. The nested help class declares both IDs as required arguments, aliased PID and CID, and
 * describes the result.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

public class IsGroupDescendant extends SessionBase {
  private static CommandHelp sHelp = new IsGroupDescendantHelp();
  private GroupID mParentGroupID;
  private GroupID mChildGroupID;
  /**
   * Stays false until execute runs, which cannot be told apart from a real negative answer.
   */
  private boolean mResult;

  public IsGroupDescendant() {
    super();
  }

  public void setParentGroupID(GroupID ID) {
    mParentGroupID = ID;
  }

  public GroupID getParentGroupID() {
    return mParentGroupID;
  }

  public void setChildGroupID(GroupID ID) {
    mChildGroupID = ID;
  }

  public GroupID getChildGroupID() {
    return mChildGroupID;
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
    // Keep the parent first and the child second. Swapping these getters would pass the IDs to the
    // manager in the opposite order.
    setResult(groupManager.isGroupDescendant(getParentGroupID(),
      getChildGroupID()));
  }

  protected static class IsGroupDescendantHelp extends SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.udb.g.cdg.";
    private static final String MSG_PARENT_GROUPID_DESC =
        COMMAND_PREFIX + "PARENT_GROUPID_DESC";
    private static final String MSG_CHILD_GROUPID_DESC =
        COMMAND_PREFIX + "CHILD_GROUPID_DESC";
    private static final String MSG_RESULT_DESC =
        COMMAND_PREFIX + "RESULT_DESC";
    private static final String MSG_COMMAND_DESC =
        COMMAND_PREFIX + "COMMAND_DESC";

    IsGroupDescendantHelp() {
      super(IsGroupDescendant.class, MSG_COMMAND_DESC);
    }

    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      // The PID alias here stands for the parent group ID, whereas IsGrantedPermission uses PID
      // for the permission ID.
      v.addElement(new RequiredArgInfo("parentGroupID",
          MSG_PARENT_GROUPID_DESC, "PID"));
      v.addElement(new RequiredArgInfo("childGroupID",
          MSG_CHILD_GROUPID_DESC, "CID"));
      return v;
    }

    protected ResultInfo getResultMap() {
      return new ResultInfo("result", MSG_RESULT_DESC);
    }
  }
}
