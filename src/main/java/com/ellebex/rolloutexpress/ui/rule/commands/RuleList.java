/*
 * Fetches every rule from the rule manager and exposes the array as the command's result. Apart
 * from the session base arguments it takes none; the nested help class only supplies the
 * description and result message keys.
 */
package com.ellebex.rolloutexpress.ui.rule.commands;

import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * Lists all rules.
 */
public class RuleList extends SessionBase {

  /**
   * Creates a new <code>RuleList</code> command.
   */
  public RuleList() {
  }

  ////////////////////////////
  //result
  ////////////////////////////
  private RuleMetaData mResult[];

  protected void setResult(RuleMetaData[] result) {
    mResult = result;
  }

  /**
   * Null until execute has run; otherwise it holds the array exactly as the manager returned it.
   */
  public RuleMetaData[] getResult() {
    return mResult;
  }

  ////////////////////////////
  //CommandBase methods
  ////////////////////////////

  private static CommandHelp sHelp = new RuleListHelp();

  /**
   * One static help instance is shared by every RuleList.
   */
  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    // Nothing is filtered or sorted here; the array from getAllRules is stored directly.
    setResult(Context.getRuleMetaDataManager().getAllRules());
  }

  ////////////////////////////
  //Command Help
  ////////////////////////////
  protected static class RuleListHelp 
    extends SessionBase.SessionBaseHelp 
  {
    /**
     * Gives keys such as "KEY:ui.rule.la.RESULT_DESC".
     */
    private static final String COMMAND_PREFIX = "KEY:ui.rule.la.";

    RuleListHelp() {
      super(RuleList.class, MSG_COMMAND_DESC);
    }

    ///////////////////////////
    //Help methods
    //////////////////////////

    private static final String MSG_RESULT_DESC = COMMAND_PREFIX + 
      "RESULT_DESC";
    
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + 
      "COMMAND_DESC";
    
    protected java.util.Vector getArgumentMap() {
      // Adds no arguments beyond those of the session base.
      return super.getArgumentMap();
    }

    /**
     * Describes the single value named "result" with the RESULT_DESC key.
     */
    protected CommandHelpBase.ResultInfo getResultMap() {
      //returns an array of all <code>RuleMetaData</code>
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }
  }
}
