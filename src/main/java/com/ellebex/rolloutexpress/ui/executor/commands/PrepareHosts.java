/*
 * Starts host preparation for a chosen set of hosts on behalf of the logged-in user and keeps the
 * task ID that the plan interface returns. The caller sets the host set, runs execute, then reads
 * getResult. PrepareHostsHelp describes the single required argument and the result.
 */
package com.ellebex.rolloutexpress.ui.executor.commands;

import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 *  Prepares the given hosts.
 */


public class PrepareHosts extends SessionBase {
  private static CommandHelp   sHelp = new PrepareHostsHelp();

  private HostIDSet mHostIDSet;
  /**
   * Null until execute completes; if prepHosts throws, it stays null or keeps the value from an
   * earlier run.
   */
  private TaskID    mResult = null;

  public HostIDSet getHostIDSet() { return mHostIDSet; }
  public void      setHostIDSet(HostIDSet hostIDSet) { mHostIDSet = hostIDSet; }

  public TaskID    getResult() { return mResult; }
  protected void   setResult(TaskID result) { mResult = result; }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    PlanInterface pe = Context.getPlanInterface();
    // The user is read from the session manager when execute runs rather than stored in a field,
    // so the hosts are prepared as whichever user is current at that moment.
    UserID userID = Context.getSessionManager().getCurrentUserID();

    // Call prepHosts on the PlanInterface, and record the result.
    setResult(pe.prepHosts(getHostIDSet(), userID));
  }

  protected static class PrepareHostsHelp extends SessionBaseHelp {
    private static final String COMMAND_PREFIX = "KEY:ui.pe.h.prep";

    private static final String MSG_HOST_ID_SET_DESC = COMMAND_PREFIX + ".HOST_ID_SET_DESC";
    private static final String MSG_RESULT_DESC    = COMMAND_PREFIX + ".RESULT_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

    protected Vector getArgumentMap() {
      Vector map = super.getArgumentMap();

      map.addElement(new CommandHelpBase.RequiredArgInfo("hostIDSet", MSG_HOST_ID_SET_DESC, "tar"));

      return map;
    }

    protected CommandHelpBase.ResultInfo getResultMap() {
      // Names the output "result", the same name as the getResult accessor.
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }

    PrepareHostsHelp() {
      super(PrepareHosts.class,
        MSG_COMMAND_DESC);
    }
  }
}
