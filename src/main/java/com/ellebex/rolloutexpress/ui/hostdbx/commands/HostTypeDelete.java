/*
 * Deletes the host type named by the required ID by calling delete on the ID itself, without first
 * loading the host type. The command returns no result, so its help declares no result map.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/** Delete a HostType from the system **/
public class HostTypeDelete extends SessionBase {
  //--------------------------------------------------------
  // Command line argument accesors
  //--------------------------------------------------------
  /**
   * required
   *
   * Purpose the ID of the HostType to be deleted.
   */
  private HostTypeID mID;
  /**
   * Must be set before execute, which calls delete on this value; a null ID makes execute throw
   * NullPointerException.
   */
  public void setID(HostTypeID ID) {
    mID = ID;
  }
  public HostTypeID getID() {
    return mID;
  }

  //--------------------------------------------------------
  // Help Support
  //--------------------------------------------------------
  private static CommandHelp sHelp = new HostTypeDeleteHelp();
  public CommandHelp getHelp() { return sHelp; }
  protected static class HostTypeDeleteHelp extends SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.hdb.ht.del";
    private static final String MSG_ID_DESC      = COMMAND_PREFIX + ".ID_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

    /**
     * Adds the single required ID argument to the session base's argument list; no optional
     * arguments are declared.
     */
    protected Vector getArgumentMap() {
      Vector v = super.getArgumentMap();
      v.addElement(
            new RequiredArgInfo("ID",
                                MSG_ID_DESC));
      return v;
    }

    /**
     * create the description structure for
     * <code>HostTypeDelete</code> command.
     */
    HostTypeDeleteHelp() {
      super(HostTypeDelete.class, MSG_COMMAND_DESC);
    }
  }

  //--------------------------------------------------------
  // Execution
  //--------------------------------------------------------

  /**
   * JavaDoc is inherited
   */
  public void execute() throws Exception {
    // Any exception from delete propagates out of execute unchanged.
    getID().delete();
  }
}
