/*
 * Lists the subplan prompts of an execution plan by asking the plan interface for a task
 * descriptor for that plan and keeping only the descriptor's prompt array. The caller sets the
 * plan ID, runs execute, then reads getResult. The help class declares the required plan ID
 * argument and the result.
 */
package com.ellebex.rolloutexpress.ui.executor.commands;

import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.SubplanPrompt;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Simply shows the SubplanPrompts associated with an execution plan.
 *
 */
public class SubplanPromptsView extends SessionBase {
  private static CommandHelp   sHelp = new SubplanPromptsViewHelp();

  private ExecutionPlanID mExecutionPlanID;
  /**
   * Null until execute succeeds.
   */
  private SubplanPrompt[]          mResult;

  public ExecutionPlanID getExecutionPlanID() { return mExecutionPlanID; }
  public void setExecutionPlanID(ExecutionPlanID executionPlanID) { mExecutionPlanID = executionPlanID; }

  protected void   setResult(SubplanPrompt[] result) { mResult = result; }
  public SubplanPrompt[] getResult() { return mResult; }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    PlanInterface pe = Context.getPlanInterface();

    // A whole task descriptor is generated only to read its prompts, and the descriptor itself is
    // then dropped. Any exception from either call leaves the previous result untouched.
    setResult(pe.generateTaskDescriptorForPlan(getExecutionPlanID()).getSubplanPrompts());

  }

  protected static class SubplanPromptsViewHelp extends SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.pe.p.lp";

    private static final String MSG_EXECUTION_PLAN_ID_DESC = COMMAND_PREFIX + ".EXECUTION_PLAN_ID_DESC";
    private static final String MSG_RESULT_DESC = COMMAND_PREFIX + ".RESULT_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

    protected Vector getArgumentMap() {
      Vector map = super.getArgumentMap();

      // The third argument, "ID", is passed to RequiredArgInfo along with the name and message
      // key, as TaskInfoView does for its task ID.
      map.addElement(new CommandHelpBase.RequiredArgInfo("executionPlanID", MSG_EXECUTION_PLAN_ID_DESC, "ID"));

      return map;
    }

    protected CommandHelpBase.ResultInfo getResultMap() {
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }

    SubplanPromptsViewHelp() {
      super(SubplanPromptsView.class,
        MSG_COMMAND_DESC);
    }
  }
}
