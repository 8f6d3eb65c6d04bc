/*
 * Looks up a single host set by its required ID and exposes it as the command's result, without
 * saving it. The help class registers the ID argument and the result under keys that share one
 * prefix, and execute must run after setID.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * View a HostSet.
 */
public class HostSetView extends SessionBase {

  //--------------------------------------------------------
  // Command line argument accesors
  //--------------------------------------------------------
  /** ID of HostSet to view **/
  private HostSetID mID;

  /**
   * required
   *
   * Purpose the HostSet for which to view
   */
  public void setID(HostSetID ID) {
    // Execute calls getByIDQuery on this value, so leaving it null makes execute throw
    // NullPointerException.
    mID = ID;
  }
  public HostSetID getID() {
    return mID;
  }

  //--------------------------------------------------------
  // Command line result accesors
  //--------------------------------------------------------

  /**
   * result
   *
   * Purpose the HostSet referred to by <code>ID</code>
   */
  private HostSet mResult;
  /**
   * Set by execute; null until execute has run.
   */
  protected void setResult(HostSet result) {
    mResult = result;
  }
  public HostSet getResult() {
    return mResult;
  }

  //--------------------------------------------------------
  // Help Support
  //--------------------------------------------------------
  private static CommandHelp sHelp = new HostSetViewHelp();
  public CommandHelp getHelp() { return sHelp; }
  protected static class HostSetViewHelp extends SessionBaseHelp {
    /**
     * Unlike the message key constants below, this prefix is protected, so code in subclasses of
     * this help class can build keys on it too.
     */
    protected static final String COMMAND_PREFIX = "KEY:ui.hdb.hs.lo";
    private static final String MSG_ID_DESC      = COMMAND_PREFIX + ".ID_DESC";
    private static final String MSG_RESULT_DESC  = COMMAND_PREFIX + ".RESULT_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      v.addElement(
            new RequiredArgInfo("ID",
                                MSG_ID_DESC));
      return v;
    }

    protected ResultInfo getResultMap() {
      return new ResultInfo("result", MSG_RESULT_DESC);
    }

    /**
     * create the description structure for
     * <code>HostSetView</code> command.
     */
    HostSetViewHelp() {
      super(HostSetView.class, MSG_COMMAND_DESC);
    }
  }

  //--------------------------------------------------------
  // Execution
  //--------------------------------------------------------

  /**
   * JavaDoc is inherited
   */
  public void execute() throws Exception {
    // Whatever the ID query's select returns is stored as it is, with no save afterwards.
    HostSet h = getID().getByIDQuery().select();
    setResult(h);
  }
}
