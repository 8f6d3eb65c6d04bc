package com.ellebex.rolloutexpress.ui.plandb.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Sets the visibility of one plan, or of every version of it when "all" is set.
 */
public class PlanSetHidden extends SessionBase {
  //
  // Class Data
  //

  private static CommandHelp         sHelp = new PlanSetHiddenHelp();

  //
  // Instance Data
  //

  private com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID  mID;
  private boolean                          mHide;
  /**
   * Defaults to false, so without the optional "all" argument only the plan named by mID changes.
   */
  private boolean                          mAll = false;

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
  // Hide
  //

  public void setHide(boolean hide) {
    mHide = hide;
  }

  public boolean getHide() {
    return (mHide);
  }

  //
  // all
  //

  public void setAll(boolean all) {
    mAll = all;
  }

  public boolean getAll() {
    return (mAll);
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
    Visibility visibility;

    // A true "hide" maps to HIDDEN and false maps to VISIBLE. No other visibility can be set
    // through this command.
    visibility = getHide() ? Visibility.HIDDEN : Visibility.VISIBLE;

    //
    // If the "all" argument was passed use an AllVersions query so that all
    // versions of the plan will be hidden.
    if (getAll())
      getID().getAllVersionsQuery().updateVisibility(visibility);

    //
    // If not "all", use the standard query to select only the ID'd plan.
    else
      getID().updateVisibility(visibility);
  }


  //
  // Class PlanSetHiddenHelp
  //

  protected static class PlanSetHiddenHelp extends SessionBaseHelp {

    private static final String COMMAND_PREFIX           = "KEY:ui.pdb.p.sh.";
    private static final String MSG_ID_DESC              = COMMAND_PREFIX + "ID_DESC";
    private static final String MSG_HIDE_DESC            = COMMAND_PREFIX + "HIDE_DESC";
    private static final String MSG_ALL_DESC             = COMMAND_PREFIX + "ALL_DESC";
    private static final String MSG_COMMAND_DESC         = COMMAND_PREFIX + "COMMAND_DESC";

    //
    // Instance Methods
    //

    protected Vector getArgumentMap() {
      // These arguments are appended after those of SessionBaseHelp. "ID" and "hide" are required,
      // while "all" is optional to match mAll's false default.
      Vector superMap = super.getArgumentMap();

      superMap.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
      superMap.addElement(new CommandHelpBase.RequiredArgInfo("hide", MSG_HIDE_DESC));
      superMap.addElement(new CommandHelpBase.OptionalArgInfo("all", MSG_ALL_DESC));

      return superMap;
    }


    //
    // Constructors
    //

    PlanSetHiddenHelp() {
      super(PlanSetHidden.class, MSG_COMMAND_DESC);
    }

  }
}
