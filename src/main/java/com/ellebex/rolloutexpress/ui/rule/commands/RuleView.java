/*
 * Looks up one rule by a required ID and exposes it as the command's result, without changing or
 * saving anything. The nested help class declares the ID argument and the result description.
 */
package com.ellebex.rolloutexpress.ui.rule.commands;

import com.ellebex.rolloutexpress.event.rule.RuleID;
import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * Returns the rule with the given ID.
 */
public class RuleView extends SessionBase {

  /**
   * Creates a new <code>RuleView</code> command.
   */
  public RuleView() {
  }

  ////////////////////////////
  //ID
  ////////////////////////////
  private RuleID mID;

  /**
   * Must be set before execute, since it is passed unchanged to retrieveRule.
   */
  public void setID(RuleID ID) {
    mID = ID;
  }

  public RuleID getID() {
    return mID;
  }
  
  ////////////////////////////
  //result
  ////////////////////////////
  private RuleMetaData mResult;

  protected void setResult(RuleMetaData result) {
    mResult = result;
  }

  /**
   * Null until execute has run; afterwards it holds whatever retrieveRule returned for the ID.
   */
  public RuleMetaData getResult() {
    return mResult;
  }

  ////////////////////////////
  //CommandBase methods
  ////////////////////////////

  private static CommandHelp sHelp = new RuleViewHelp();

  /**
   * One static help instance is shared by every RuleView.
   */
  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    // A read-only lookup: any exception from retrieveRule propagates and leaves the result unset.
    setResult(Context.getRuleMetaDataManager().retrieveRule(getID()));
  }

  ////////////////////////////
  //Command Help
  ////////////////////////////
  protected static class RuleViewHelp 
    extends SessionBase.SessionBaseHelp 
  {
    /**
     * Gives keys such as "KEY:ui.rule.lo.ID_DESC".
     */
    private static final String COMMAND_PREFIX = "KEY:ui.rule.lo.";

    RuleViewHelp() {
      super(RuleView.class, MSG_COMMAND_DESC);
    }

    ///////////////////////////
    //Help methods
    //////////////////////////
    private static final String MSG_ID_DESC = COMMAND_PREFIX + "ID_DESC";

    private static final String MSG_RESULT_DESC = COMMAND_PREFIX + 
      "RESULT_DESC";
    
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + 
      "COMMAND_DESC";
    
    protected java.util.Vector getArgumentMap() {
      java.util.Vector v = super.getArgumentMap();
      // The ID is appended after the session base arguments and is mandatory.
      v.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
      return v;
    }

    /**
     * Describes the single value named "result" with the RESULT_DESC key.
     */
    protected CommandHelpBase.ResultInfo getResultMap() {
      //returns the retrieved <code>RuleMetaData</code>
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }
  }
}
