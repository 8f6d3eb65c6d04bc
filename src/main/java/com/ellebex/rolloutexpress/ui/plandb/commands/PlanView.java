package com.ellebex.rolloutexpress.ui.plandb.commands;

import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * plan lookup plan
 * - lo &lt;ID&gt;
 *
 */
public class PlanView extends SessionBase {
  //
  // Class Data
  //

  private static CommandHelp         sHelp = new PlanViewHelp();

  //
  // Instance Data
  //

  // parameters

  private com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID  mID;

  // results

  private com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan     mResult;

  //
  // Instance Methods
  //

  //
  // ID
  //

  public void setID(com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID ID) {
    mID = ID;
  }

  public com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID getID() {
    return (mID);
  }

  //
  // Result
  //

  protected void setResult(com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan result) {
    // The result stays null until execute runs. Only this class and its subclasses can fill it.
    mResult = result;
  }

  public com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan getResult() {
    return (mResult);
  }

  //
  // Command interface implementation
  //

  /**
   * Return the help text for this command.
   *
   * An <CODE>Command</CODE> must be capable of self-documenting itself.
   * By having it do this itself and remotely via RPC, a command line
   * client is provided documentation capabilities automatically.
   */
  public CommandHelp getHelp() {
    return (sHelp);
  }

  /**
   * Execute the command storing any results within itself.
   */
  public void execute() throws Exception {
    // The plan is stored rather than returned, and callers read it through getResult afterwards.
    // The ID must be set first.
    setResult(getID().getByIDQuery().select());
  }


  //
  // Class PlanViewHelp
  //

  protected static class PlanViewHelp extends SessionBaseHelp {

    private static final String COMMAND_PREFIX   = "KEY:ui.pdb.p.lo.";
    private static final String MSG_ID_DESC      = COMMAND_PREFIX + "ID_DESC";
    private static final String MSG_RESULT_DESC  = COMMAND_PREFIX + "RESULT_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";

    //
    // Instance Methods
    //

    protected Vector getArgumentMap() {
      Vector superMap = super.getArgumentMap();

      superMap.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));

      return superMap;
    }

    /**
     * Declares the single "result" output that getResult supplies after execute.
     */
    protected CommandHelpBase.ResultInfo getResultMap() {
      return (new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC));
    }


    //
    // Constructors
    //

    PlanViewHelp() {
      super(PlanView.class, MSG_COMMAND_DESC);
    }

  }
}
