/*
 * Deletes one rule, identified by an ID argument that the help class marks as required.
 */
package com.ellebex.rolloutexpress.ui.rule.commands;

import com.ellebex.rolloutexpress.event.rule.RuleID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/** 
 * Delete the rule with the given ID
 */
public class RuleDelete extends SessionBase {

  /**
   * Creates a new <code>RuleDelete</code> command.
   */
  public RuleDelete() {
  }

  /**
   * Sets the ID of the rule to delete
   */
  public void setID(RuleID ID) {
    mID = ID;
  }

  public RuleID getID() {
    return mID;
  }

  /**
   * Holds whatever was set through setID; it must be set before execute runs.
   */
  private RuleID mID;

  //command help
  private static CommandHelp sHelp = new RuleDeleteHelp();

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    // Deletion is handed to the RuleID itself rather than to the rule manager, and no result is
    // stored.
    getID().delete();
  }

  ////////////////////////////
  //Command Help
  ////////////////////////////
  protected static class RuleDeleteHelp 
    extends SessionBase.SessionBaseHelp 
  {
    /**
     * Gives keys such as "KEY:ui.rule.del.ID_DESC".
     */
    private static final String COMMAND_PREFIX = "KEY:ui.rule.del.";

    RuleDeleteHelp() {
      super(RuleDelete.class, MSG_COMMAND_DESC);
    }

    ///////////////////////////
    //Help methods
    //////////////////////////

    private static final String MSG_ID_DESC = COMMAND_PREFIX + "ID_DESC";

    private static final String MSG_COMMAND_DESC = 
      COMMAND_PREFIX + "COMMAND_DESC";
    
    protected java.util.Vector getArgumentMap() {
      java.util.Vector v = super.getArgumentMap();
      // The ID argument is appended after the session base arguments and is mandatory.
      v.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
      return v;
    }
  }
}
