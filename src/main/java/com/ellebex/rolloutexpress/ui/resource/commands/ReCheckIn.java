/*
 * Checks in the current state of a component again. The caller sets the component ID, execute
 * passes it to ComponentExportServices.checkInCurrent, and the returned check-in ID is kept for
 * getResult. The nested help class describes the one required ID argument and the result.
 */
package com.ellebex.rolloutexpress.ui.resource.commands;

import com.ellebex.rolloutexpress.hierarchies.compexport.ComponentExportServices;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class ReCheckIn extends SessionBase  {

  /**
   * One help instance is shared by every ReCheckIn command.
   */
  private static CommandHelp sHelp = new ReCheckInHelp();

  private           ComponentID    mComponentID;
  private           CompCheckInID  mResult;


  /** Constructs a ReCheckIn Command. */
  public ReCheckIn() { }


  public void setID(ComponentID _inID) {
    mComponentID = _inID;
  }


  public ComponentID getID() {
    return mComponentID;
  }


  protected void setResult(CompCheckInID _inResult) {
    mResult = _inResult;
  }


  public CompCheckInID getResult() {
    return mResult;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }


  /**
   * Call setID first; the result is stored only after checkInCurrent returns and keeps its old
   * value if that call throws.
   */
  public void execute() throws Exception {
    ComponentExportServices theCompDB = Context.getComponentExportServices();
    this.setResult(theCompDB.checkInCurrent(getID()));
  }



  protected static class ReCheckInHelp extends SessionBase.SessionBaseHelp {
   private static final String COMMAND_PREFIX =
      "KEY:ui.cdb.rsrc.rci";

    private static final String MSG_ID_DESC =
      "KEY:ui.cdb.rsrc.rci.ID_DESC";
    private static final String MSG_RESULT_DESC =
      "KEY:ui.cdb.rsrc.rci.RESULT_DESC";
    private static final String MSG_COMMAND_DESC =
      "KEY:ui.cdb.rsrc.rci.COMMAND_DESC";

    /**
     * Appends the required "ID" argument after the arguments the session base help already lists.
     */
    protected Vector getArgumentMap() {
      Vector theMap = super.getArgumentMap();
      theMap.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
            return theMap;
    }

    protected CommandHelpBase.ResultInfo getResultMap() {
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }

    /**
     * Binds the help text to ReCheckIn and its command description key.
     */
    ReCheckInHelp() {
      super(ReCheckIn.class, MSG_COMMAND_DESC);
    }
  }

}
