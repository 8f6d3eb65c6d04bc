/*
 * Fetches a single group by its ID as a command: the caller sets the ID, calls execute, then reads
 * the group from getResult. execute asks the group manager obtained through Context for that group
 * and stores what it returns. The nested help class declares the ID as a required argument and
 * describes the one result.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

public class GroupView extends SessionBase {
  private static CommandHelp sHelp = new GroupViewHelp();
  private GroupID mID;
  /**
   * Null until execute has run.
   */
  private Group mResult;

  public GroupView() {
    super();
  }

  public void setID(GroupID ID) {
    mID = ID;
  }

  public GroupID getID() {
    return mID;
  }

  protected void setResult(Group result) {
    mResult = result;
  }

  public Group getResult() {
    return mResult;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute()
      throws Exception {
    GroupManager groupManager = Context.getUserDBAdmin().getGroupManager();
    setResult(groupManager.getGroup(getID()));
  }

  protected static class GroupViewHelp extends SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.udb.g.lo.";
    private static final String MSG_ID_DESC =
        COMMAND_PREFIX + "ID_DESC";
    private static final String MSG_RESULT_DESC =
        COMMAND_PREFIX + "RESULT_DESC";
    private static final String MSG_COMMAND_DESC =
        COMMAND_PREFIX + "COMMAND_DESC";

    GroupViewHelp() {
      super(GroupView.class, MSG_COMMAND_DESC);
    }

    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      // Unlike the other commands here, this required argument is given no short alias.
      v.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
      return v;
    }

    protected ResultInfo getResultMap() {
      return new ResultInfo("result", MSG_RESULT_DESC);
    }
  }
}
