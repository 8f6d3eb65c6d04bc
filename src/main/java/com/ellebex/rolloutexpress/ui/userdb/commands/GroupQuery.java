/*
 * Runs a group search as a command: a caller sets any of name, description and type, calls
 * execute, then reads the matching groups from getResult. execute hands the three criteria to the
 * group manager obtained through Context and stores the returned array unchanged. The nested help
 * class describes the three criteria as optional arguments and the single result, using message
 * keys built from one shared prefix. One help instance is shared by every GroupQuery.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

public class GroupQuery extends SessionBase {
  /**
   * Created once when the class loads and returned by every instance's getHelp.
   */
  private static CommandHelp sHelp = new GroupQueryHelp();
  private String mName;
  private String mDescription;
  private String mType;
  /**
   * Null until execute has run; afterwards holds whatever array the group manager returned for the
   * criteria.
   */
  private Group[] mResult;

  public GroupQuery() {
    super();
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public String getType() {
    return mType;
  }

  public void setType(String type) {
    mType = type;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String description) {
    mDescription = description;
  }

  protected void setResult(Group[] result) {
    mResult = result;
  }

  public Group[] getResult() {
    return mResult;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute()
      throws Exception {
    GroupManager groupManager = Context.getUserDBAdmin().getGroupManager();
    // Criteria are passed in the order name, description, type, and any criterion never set is
    // passed as null.
    setResult(groupManager.getGroupsByCriteria(getName(), getDescription(),
      getType()));
  }


  protected static class GroupQueryHelp extends SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.udb.g.lq.";
    private static final String MSG_NAME_DESC =
        COMMAND_PREFIX + "NAME_DESC";
    private static final String MSG_DESCRIPTION_DESC =
        COMMAND_PREFIX + "DESCRIPTION_DESC";
    private static final String MSG_TYPE_DESC =
        COMMAND_PREFIX + "TYPE_DESC";
    private static final String MSG_RESULT_DESC =
        COMMAND_PREFIX + "RESULT_DESC";
    private static final String MSG_COMMAND_DESC =
        COMMAND_PREFIX + "COMMAND_DESC";

    GroupQueryHelp() {
      super(GroupQuery.class, MSG_COMMAND_DESC);
    }

    /**
     * Adds to the base help's argument list rather than replacing it, so the base arguments stay
     * first. Each criterion is optional and has a short alias, such as n for name.
     */
    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      v.addElement(new OptionalArgInfo("name", MSG_NAME_DESC, "n"));
      v.addElement(new OptionalArgInfo("description",
        MSG_DESCRIPTION_DESC, "d"));
      v.addElement(new OptionalArgInfo("type", MSG_TYPE_DESC, "t"));
      return v;
    }

    protected ResultInfo getResultMap() {
      return new ResultInfo("result", MSG_RESULT_DESC);
    }
  }
}
