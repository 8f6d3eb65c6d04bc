/*
 * Creates and saves a new rule from command arguments. execute first builds a rule with defaults:
 * an empty description, active, one empty criteria and one action of type EMAIL. It then lets the
 * inherited setRule copy the given arguments over those defaults, saves the rule and stores it as
 * the result. The nested help class declares which arguments this command takes, with name and
 * actionEmailAddress required.
 */
package com.ellebex.rolloutexpress.ui.rule.commands;

import com.ellebex.rolloutexpress.event.rule.ActionMetaData;
import com.ellebex.rolloutexpress.event.rule.CriteriaMetaData;
import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.event.rule.RuleMetaDataManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

/**
 * Add a rule
 */
public class RuleAdd extends RuleEditBase {

  /**
   * Creates a new <code>RuleAdd</code> command.
   */
  public RuleAdd() {
  }

  ////////////////////////////
  //result
  ////////////////////////////
  private RuleMetaData mResult;

  protected void setResult(RuleMetaData result) {
    mResult = result;
  }

  /**
   * Stays null until execute finishes; if saveRule throws, setResult is never reached.
   */
  public RuleMetaData getResult() {
    return mResult;
  }

  ////////////////////////////
  //CommandBase methods
  ////////////////////////////

  private static CommandHelp sHelp = new RuleAddHelp();

  /**
   * One static help instance is shared by every RuleAdd.
   */
  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    RuleMetaDataManager ruleManager = Context.getRuleMetaDataManager();

    //initialize rule

    //no criteria given, so create empty criteria
    RuleMetaData r = new RuleMetaData();
    r.setDescription("");
    r.setIsActive(true);
    // The one-element criteria and action arrays are needed because setRule edits element 0 of
    // each and would throw on empty arrays.
    r.setCriteria(new CriteriaMetaData[]{
      new CriteriaMetaData()
      });
    ActionMetaData a = new ActionMetaData();
    // setAction only fills in the email address, so every added rule gets a single EMAIL action.
    a.setActionType("EMAIL");
    r.setActions(new ActionMetaData[]{
      a
      });
    //apply command args
    setRule(r);
    
    //save new rule
    r.setRuleID(ruleManager.saveRule(r));
    // The ID returned by saveRule is written into r before it is published, so the result carries
    // its assigned ID.
    setResult(r);
  }

  ////////////////////////////
  //Command Help
  ////////////////////////////
  protected static class RuleAddHelp 
    extends RuleEditBase.RuleEditBaseHelp 
  {
    /**
     * Message keys are this prefix plus a suffix, e.g. "KEY:ui.rule.add.RESULT_DESC".
     */
    private static final String COMMAND_PREFIX = "KEY:ui.rule.add.";

    RuleAddHelp() {
      // MSG_COMMAND_DESC is declared further down, but it is a compile-time constant, so here it
      // is already "KEY:ui.rule.add.COMMAND_DESC".
      super(RuleAdd.class, MSG_COMMAND_DESC);
    }

    ///////////////////////////
    //Help methods
    //////////////////////////

    private static final String MSG_RESULT_DESC = COMMAND_PREFIX + 
      "RESULT_DESC";
    
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + 
      "COMMAND_DESC";
    
    protected java.util.Vector getArgumentMap() {
      java.util.Vector v = super.getArgumentMap();
      // Passing false, false makes name and actionEmailAddress required; the other edit arguments
      // stay optional and follow the session base arguments.
      addArguments(v, false, false);
      return v;
    }

    protected CommandHelpBase.ResultInfo getResultMap() {
      //returns a new <code>RuleMetaData</code>
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }
  }
}
