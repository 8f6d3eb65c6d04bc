/*
 * Loads an existing rule by ID, overwrites only the fields given as arguments and saves it again.
 * execute retrieves the rule, applies the arguments through the inherited setRule, saves, and
 * stores the same object as the result. Every edit argument is optional here, so a call with only
 * an ID saves the rule with its stored values. The help class adds the required ID before the
 * shared edit arguments.
 */
package com.ellebex.rolloutexpress.ui.rule.commands;

import com.ellebex.rolloutexpress.event.rule.RuleID;
import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.event.rule.RuleMetaDataManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

/**
 * Modify a rule, overriding the given non-null fields
 */
public class RuleModify extends RuleEditBase {

  /**
   * Creates a new <code>RuleModify</code> command.
   */
  public RuleModify() {
  }

  ////////////////////////////
  //ID
  ////////////////////////////
  private RuleID mID;

  /**
   * Must be set before execute, since it is passed straight to retrieveRule.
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
   * Null until execute completes.
   */
  public RuleMetaData getResult() {
    return mResult;
  }

  ////////////////////////////
  //CommandBase methods
  ////////////////////////////

  private static CommandHelp sHelp = new RuleModifyHelp();

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    RuleMetaDataManager ruleManager = Context.getRuleMetaDataManager();

    //retrieve the rule to modify
    RuleMetaData r = ruleManager.retrieveRule(getID());

    //apply command args
    setRule(r);
    
    //save the rule
    ruleManager.saveRule(r);
    // The result is the same object that was loaded, changed and saved.
    setResult(r);
  }

  ////////////////////////////
  //Command Help
  ////////////////////////////
  protected static class RuleModifyHelp 
    extends RuleEditBase.RuleEditBaseHelp 
  {
    /**
     * Gives keys such as "KEY:ui.rule.mod.ID_DESC".
     */
    private static final String COMMAND_PREFIX = "KEY:ui.rule.mod.";

    RuleModifyHelp() {
      super(RuleModify.class, MSG_COMMAND_DESC);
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
      // The required ID comes after the session base arguments and before the edit arguments.
      // Passing true, true makes name and actionEmailAddress optional like all the rest.
      v.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
      addArguments(v, true, true);
      return v;
    }

    protected CommandHelpBase.ResultInfo getResultMap() {
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }
  }
}
