/*
 * Fetches the stored information for one task through the plan interface and exposes it as the
 * command's result. The caller sets the task ID, runs execute and reads getResult.
 * TaskInfoViewHelp declares the required taskID argument and the result entry.
 */
package com.ellebex.rolloutexpress.ui.executor.commands;

import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Shows the info for a particular task to the user
 *
 */
public class TaskInfoView extends SessionBase {
  private static CommandHelp   sHelp = new TaskInfoViewHelp();

  private TaskID  mTaskID;
  /**
   * Null until execute succeeds.
   */
  private TaskInfo mResult;

  public TaskID getTaskID() { return mTaskID; }
  public void setTaskID(TaskID taskID) { mTaskID = taskID; }

  protected void setResult(TaskInfo result) { mResult = result; }
  public TaskInfo getResult() { return mResult; }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    PlanInterface pe = Context.getPlanInterface();

    // This is the same getTaskInfoForTaskID lookup that PlanView.setID uses as its existence
    // check. Whatever it throws propagates out of execute and leaves the previous result in place.
    setResult(pe.getTaskInfoForTaskID(getTaskID()));
  }

  protected static class TaskInfoViewHelp extends SessionBaseHelp {
    /**
     * Message keys for this help share the "KEY:ui.pe.pi.lo" prefix, so MSG_TASK_ID_DESC becomes
     * "KEY:ui.pe.pi.lo.TASK_ID_DESC".
     */
    private static final String COMMAND_PREFIX = "KEY:ui.pe.pi.lo";

    private static final String MSG_TASK_ID_DESC = COMMAND_PREFIX + ".TASK_ID_DESC";
    private static final String MSG_RESULT_DESC = COMMAND_PREFIX + ".RESULT_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

    protected Vector getArgumentMap() {
      Vector map = super.getArgumentMap();

      map.addElement(new CommandHelpBase.RequiredArgInfo("taskID", MSG_TASK_ID_DESC, "ID"));

      return map;
    }

    protected CommandHelpBase.ResultInfo getResultMap() {
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }

    TaskInfoViewHelp() {
      super(TaskInfoView.class,
        MSG_COMMAND_DESC);
    }
  }
}
