package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostSetQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * List all HostSet's in the system
 */
public class HostSetList extends SessionBase {
  //--------------------------------------------------------
  // Command line argument accesors
  //--------------------------------------------------------
  /**
   * optional
   *
   * JavaDoc is inherited.  Purpose indicate whether or not
   *  to show hidden HostSet's in the result.  Default is false.
   */
  private boolean mShowHidden = false;
  public void setShowHidden(boolean showHidden) {
     mShowHidden = showHidden;
  }
  public boolean getShowHidden() {
     return mShowHidden;
  }

  //--------------------------------------------------------
  // Command line result accesors
  //--------------------------------------------------------

  /**
   * result
   *
   * JavaDoc is inherited.  Purpose a list of HostSet's
   * which have the appropriate visibility as indicated by
   * the {@link #getShowHidden()} parameter.
   */
  private HostSet[] mResult;

  protected void setResult(HostSet[] result) {
     mResult = result;
  }
  public HostSet[] getResult() {
     return mResult;
  }

  //--------------------------------------------------------
  // Help Support
  //--------------------------------------------------------
  private static CommandHelp sHelp = new HostSetListHelp();
  /**
   * One help instance is built when the class loads and is shared by every HostSetList command.
   */
  public CommandHelp getHelp() { return sHelp; }
  protected static class HostSetListHelp extends SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.hdb.hs.la";
    private static final String MSG_SHOWHIDDEN_DESC = COMMAND_PREFIX + ".SHOWHIDDEN_DESC";
    private static final String MSG_RESULT_DESC     = COMMAND_PREFIX + ".RESULT_DESC";
    private static final String MSG_COMMAND_DESC    = COMMAND_PREFIX + ".COMMAND_DESC";

    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      // Appended after the arguments inherited from the session help, so those keep their place at
      // the front of the list.
      v.addElement(
            new OptionalArgInfo("showHidden", MSG_SHOWHIDDEN_DESC, "sh"));
      return v;
    }

    protected ResultInfo getResultMap() {
      return new ResultInfo("result", MSG_RESULT_DESC);
    }

    /**
     * create the description structure for <code>HostSetList</code>
     * command.
     */
    HostSetListHelp() {
      super(HostSetList.class, MSG_COMMAND_DESC);
    }

    /**
     * create the description structure for a command reusing this help.
     */
    protected HostSetListHelp(Class helpclass, String msgCmdDesc) {
      super(helpclass, msgCmdDesc);
    }
  }

  //--------------------------------------------------------
  // Execution
  //--------------------------------------------------------

  /**
   * JavaDoc is inherited
   */
  public void execute() throws Exception {
    // Starts from a query over all HostSets. The visibility filter on the next line narrows it, so
    // it must be set before select() runs.
    MultiHostSetQuery q = MultiHostSetQuery.all();
    // Choosing the filter before select() matters. With showHidden set, the filter is null so
    // hidden HostSets are not filtered out; by default only VISIBLE ones are returned.
    q.setVisibilityFilter(getShowHidden() ? null : Visibility.VISIBLE);
    setResult(q.select());
  }

}
