/*
 * Deletes the task named by the taskID property by calling delete on that TaskID. The nested help
 * class lists taskID as a required argument.
 */
package com.ellebex.rolloutexpress.ui.executor.commands;

import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class PlanDelete extends SessionBase {

  static private CommandHelp sHelp = new PlanDeleteHelp();

  private TaskID mTaskID;
  public TaskID getTaskID() {
    return mTaskID;
  }
  public void setTaskID(TaskID val) {
    mTaskID = val;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    // taskID must be set before execute; nothing else runs here, so any exception from delete
    // reaches the caller unchanged.
    getTaskID().delete();
  }

  protected static class PlanDeleteHelp
  extends SessionBaseHelp {

    /**
     * Help keys take forms such as KEY:ui.pe.p.del.ID_DESC.
     */
    private static final String COMMAND_PREFIX =
        "KEY:" + PackageInfo.MSG_PREFIX + ".p.del";

    private static final String MSG_ID_DESC =
        COMMAND_PREFIX + ".ID_DESC";

    private static final String MSG_COMMAND_DESC =
        COMMAND_PREFIX + ".COMMAND_DESC";

    PlanDeleteHelp() {
      super(PlanDelete.class, MSG_COMMAND_DESC);
    }

    protected Vector getArgumentMap() {
      Vector map = super.getArgumentMap();

      map.addElement(
          new CommandHelpBase.RequiredArgInfo(
              "taskID", MSG_ID_DESC, "ID"));

      return map;
    }
  }

}
