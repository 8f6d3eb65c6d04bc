/*
 * Modifies an existing host set from command-line arguments. Execute loads the set named by the
 * required ID, hands it to the inherited setHostSet to apply the edit arguments, saves it and
 * stores that same object as the result. The nested help class tells the command framework which
 * arguments and which result name the command takes, using message keys built from one prefix. The
 * ID must be set before execute runs.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/** Modify an existing HostSet in the system **/
public class HostSetModify extends HostSetEditBase {
  //--------------------------------------------------------
  // Command line argument accesors
  //--------------------------------------------------------
  /**
   * required
   *
   * JavaDoc is inherited.  Purpose the ID of the HostSet to be modified.
   */
  private HostSetID mID;
  /**
   * Bound to the required ID argument declared in the help's argument map; execute dereferences
   * it, so a null ID makes execute throw NullPointerException.
   */
  public void setID(HostSetID ID) {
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
   * JavaDoc is inherited.  purpose the modified HostSet object.
   */
  private HostSet mResult;
  /**
   * Filled by execute after the save; it stays null if execute is never run or throws before
   * reaching this call.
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
  private static CommandHelp sHelp = new HostSetModifyHelp();
  /**
   * Returns one shared help instance, built once when the class loads, for every HostSetModify
   * object.
   */
  public CommandHelp getHelp() { return sHelp; }
  protected static class HostSetModifyHelp extends SessionBase.SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.hdb.hs.mod";
    private static final String MSG_ID_DESC              = COMMAND_PREFIX + ".ID_DESC";
    private static final String MSG_NAME_DESC            = COMMAND_PREFIX + ".NAME_DESC";
    private static final String MSG_DESCRIPTION_DESC     = COMMAND_PREFIX + ".DESCRIPTION_DESC";
    private static final String MSG_STATICHOSTIDS_DESC   = COMMAND_PREFIX + ".STATICHOSTIDS_DESC";
    private static final String MSG_SUBHOSTIDS_DESC      = COMMAND_PREFIX + ".SUBHOSTIDS_DESC";
    private static final String MSG_SUBSEARCHIDS_DESC    = COMMAND_PREFIX + ".SUBSEARCHIDS_DESC";
    private static final String MSG_ISHIDDEN_DESC        = COMMAND_PREFIX + ".ISHIDDEN_DESC";
    private static final String MSG_RESULT_DESC          = COMMAND_PREFIX + ".RESULT_DESC";
    private static final String MSG_COMMAND_DESC         = COMMAND_PREFIX + ".COMMAND_DESC";

    /**
     * Starts from the session base's argument list and appends the required ID and six optional
     * edit arguments. The third constructor argument, such as desc or hIDs, is given for every
     * optional entry except name. This class itself declares accessors only for ID.
     */
    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      v.addElement(
            new RequiredArgInfo("ID", MSG_ID_DESC));
      v.addElement(
            new OptionalArgInfo("name",
                                MSG_NAME_DESC));
      v.addElement(
            new OptionalArgInfo("description",
                                MSG_DESCRIPTION_DESC,
                                "desc"));
      v.addElement(
            new OptionalArgInfo("staticHostIDs",
                                MSG_STATICHOSTIDS_DESC,
                                "hIDs"));
      v.addElement(
            new OptionalArgInfo("subHostIDs",
                                MSG_SUBHOSTIDS_DESC,
                                "sIDs"));
      v.addElement(
            new OptionalArgInfo("subSearchIDs",
                                MSG_SUBSEARCHIDS_DESC,
                                "rIDs"));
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
     * <code>HostSetModify</code> command.
     */
    HostSetModifyHelp() {
      super(HostSetModify.class, MSG_COMMAND_DESC);
    }
  }

  //--------------------------------------------------------
  // Execution
  //--------------------------------------------------------

  /**
   * JavaDoc is inherited
   */
  public void execute() throws Exception {
    // The loaded set is changed in place and saved after setHostSet, so the arguments applied
    // there are what gets persisted; the result is that same saved object.
    HostSet h = getID().getByIDQuery().select();
    setHostSet(h);
    h.save();
    setResult(h);
  }

}
