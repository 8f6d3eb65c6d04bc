/*
 * Lists the users in one group as a command: the caller sets a group ID, calls execute, then reads
 * the member array from getResult. execute fetches the members from the group manager obtained
 * through Context and passes each member once through its groups getter and setter before storing
 * the array. The nested help class declares the group ID as a required argument with alias ID and
 * describes the single result.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

public class GroupUsersList extends SessionBase {
  private static CommandHelp sHelp = new GroupUsersListHelp();
  private GroupID mGroupID;
  /**
   * Null until execute completes. execute stores the array only after the loop over members
   * finishes, so an exception thrown inside the loop leaves the previous value in place.
   */
  private User[] mResult;

  public GroupUsersList() {
    super();
  }

  public void setGroupID(GroupID ID) {
    mGroupID = ID;
  }

  public GroupID getGroupID() {
    return mGroupID;
  }

  protected void setResult(User[] result) {
    mResult = result;
  }

  public User[] getResult() {
    return mResult;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute()
      throws Exception {
    GroupManager groupManager = Context.getUserDBAdmin().getGroupManager();
    User[] groupMembers = groupManager.getGroupMembers(getGroupID());
    // re-set each member's groups from its own getter before returning
    for (int x = 0; x < groupMembers.length; x++) {
      User u = groupMembers[x];
      Group[] groups = u.getGroups();
      u.setGroups(groups);
    }
    // An empty member array skips the loop and is stored as it is.
    setResult(groupMembers);
  }

  protected static class GroupUsersListHelp extends SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.udb.g.lu.";
    private static final String MSG_GROUPID_DESC =
        COMMAND_PREFIX + "GROUPID_DESC";
    private static final String MSG_RESULT_DESC =
        COMMAND_PREFIX + "RESULT_DESC";
    private static final String MSG_COMMAND_DESC =
        COMMAND_PREFIX + "COMMAND_DESC";

    GroupUsersListHelp() {
      super(GroupUsersList.class, MSG_COMMAND_DESC);
    }

    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      v.addElement(new RequiredArgInfo("groupID", MSG_GROUPID_DESC, "ID"));
      return v;
    }

    protected ResultInfo getResultMap() {
      return new ResultInfo("result", MSG_RESULT_DESC);
    }
  }
}
