package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostTypeQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * List all of the HostType's in the system
 */
public class HostTypeList extends SessionBase {
  //--------------------------------------------------------
  // Command line argument accesors
  //--------------------------------------------------------
  /**
   * optional
   *
   * JavaDoc is inherited.  Purpose indicate whether or not
   * to list hidden HostType's in the system.  Default is false.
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
   * JavaDoc is inherited.  Purpose a list of
   * HostType objects if any were found in the system
   * with the appropriate visibility as indicated by
   * the {@link #getShowHidden()} parameter.
   */
  private HostType[] mResult;
  protected void setResult(HostType[] result) {
     mResult = result;
  }
  public HostType[] getResult() {
     return mResult;
  }

  //--------------------------------------------------------
  // Help Support
  //--------------------------------------------------------
  private static CommandHelp sHelp = new HostTypeListHelp();
  /**
   * One help instance is built when the class loads and is shared by every HostTypeList command.
   */
  public CommandHelp getHelp() { return sHelp; }
  protected static class HostTypeListHelp extends SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.hdb.ht.la";
    private static final String MSG_SHOWHIDDEN_DESC = COMMAND_PREFIX + ".SHOWHIDDEN_DESC";
    private static final String MSG_RESULT_DESC     = COMMAND_PREFIX + ".RESULT_DESC";
    private static final String MSG_COMMAND_DESC    = COMMAND_PREFIX + ".COMMAND_DESC";

    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      v.addElement(
            new OptionalArgInfo("showHidden", MSG_SHOWHIDDEN_DESC, "sh"));
      return v;
    }

    protected ResultInfo getResultMap() {
      return new ResultInfo("result", MSG_RESULT_DESC);
    }

    /**
     * create the description structure for
     * <code>HostTypeList</code> command.
     */
    HostTypeListHelp() {
      super(HostTypeList.class, MSG_COMMAND_DESC);
    }
  }

  //--------------------------------------------------------
  // Execution
  //--------------------------------------------------------

  /**
   * JavaDoc is inherited
   */
  public void execute() throws Exception {
    // Starts from a query over all HostTypes. The filter on the next line narrows it.
    MultiHostTypeQuery q = MultiHostTypeQuery.all();
    // The filter must be chosen before select() runs. With showHidden set, the filter is null so
    // hidden HostTypes are not filtered out; by default only VISIBLE ones are returned.
    q.setVisibilityFilter(getShowHidden() ? null : Visibility.VISIBLE);
    setResult(q.select());
  }
}
