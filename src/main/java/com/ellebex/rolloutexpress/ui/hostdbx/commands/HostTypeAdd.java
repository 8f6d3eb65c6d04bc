/*
 * Creates a new host type from command-line arguments. Execute builds an empty HostType, lets the
 * inherited setHostType copy each non-null argument onto it, saves it with save(false) and keeps
 * it as the result. The help class marks name and attributes as required, and description and
 * isHidden as optional.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.ui.CommandHelp;

import java.util.Vector;

/** Add a HostType to the system **/
public class HostTypeAdd extends HostTypeEditBase {
  private HostTypeID mParentID;

  //--------------------------------------------------------
  // Command line result accesors
  //--------------------------------------------------------

  /**
   * result
   *
   * Purpose the HostType object that was added
   */
  private HostType mResult;
  protected void setResult(HostType result) {
    mResult = result;
  }
  public HostType getResult() {
    return mResult;
  }

  //--------------------------------------------------------
  // Help Support
  //--------------------------------------------------------
  private static CommandHelp sHelp = new HostTypeAddHelp();
  public CommandHelp getHelp() { return sHelp; }
  protected static class HostTypeAddHelp extends SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.hdb.ht.add";
    private static final String MSG_NAME_DESC        = COMMAND_PREFIX + ".NAME_DESC";
    private static final String MSG_DESCRIPTION_DESC = COMMAND_PREFIX + ".DESCRIPTION_DESC";
    private static final String MSG_ATTRIBUTES_DESC  = COMMAND_PREFIX + ".ATTRIBUTES_DESC";
    private static final String MSG_ISHIDDEN_DESC    = COMMAND_PREFIX + ".ISHIDDEN_DESC";
    private static final String MSG_RESULT_DESC      = COMMAND_PREFIX + ".RESULT_DESC";
    private static final String MSG_COMMAND_DESC     = COMMAND_PREFIX + ".COMMAND_DESC";

    /**
     * Name and attributes are declared required here, whereas setHostType in the base class skips
     * any null field, so these declarations are the only place that marks them as needed for a new
     * host type.
     */
    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      v.addElement(
            new RequiredArgInfo("name",
                                MSG_NAME_DESC));
      v.addElement(
            new OptionalArgInfo("description",
                                MSG_DESCRIPTION_DESC,
                                "desc"));
      v.addElement(
            new RequiredArgInfo("attributes",
                                MSG_ATTRIBUTES_DESC,
                                "attr"));
      v.addElement(
            new OptionalArgInfo("isHidden",
                                MSG_ISHIDDEN_DESC,
                                "hide"));
      return v;
    }

    protected ResultInfo getResultMap() {
      return new ResultInfo("result", MSG_RESULT_DESC);
    }

    /**
     * create the description structure for
     * <code>HostTypeAdd</code> command.
     */
    HostTypeAddHelp() {
      super(HostTypeAdd.class, MSG_COMMAND_DESC);
    }
  }

  //--------------------------------------------------------
  // Execution
  //--------------------------------------------------------

  /**
   * JavaDoc is inherited
   */
  public void execute() throws Exception {
    // Fields must be copied before save so that the stored record holds the arguments; a null
    // isHidden leaves the new object's visibility as the HostType constructor set it.
    HostType h = new HostType();
    setHostType(h);
    h.save(false);
    // The result is the same object that was saved, set only after save returns, so it stays null
    // if saving throws.
    setResult(h);
  }
}
