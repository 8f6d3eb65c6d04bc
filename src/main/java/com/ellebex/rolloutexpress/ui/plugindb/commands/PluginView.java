/*
 * Read-only command that looks up a single plugin by the ID set before execute and exposes it as
 * the result. Its help declares the required ID argument and a result description. Unlike the
 * modify command, it neither changes nor saves the plugin.
 */
package com.ellebex.rolloutexpress.ui.plugindb.commands;

import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class PluginView extends SessionBase {
  protected static class PluginViewHelp extends SessionBaseHelp {
    private final static String COMMAND_PREFIX = "KEY:ui.plugindb.p.lo.";

    private final static String MSG_ID_DESC =
            COMMAND_PREFIX + "ID_DESC";
    private final static String MSG_RESULT_DESC =
            COMMAND_PREFIX + "RESULT_DESC";
    private final static String MSG_COMMAND_DESC =
            COMMAND_PREFIX + "COMMAND_DESC";

    protected Vector getArgumentMap() {
      Vector argumentMap = super.getArgumentMap();
      argumentMap.add(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));

      return argumentMap;
    }

    protected CommandHelpBase.ResultInfo getResultMap() {
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }

    PluginViewHelp() {
      super(PluginView.class, MSG_COMMAND_DESC);
    }
  }

  private static CommandHelp sHelp = new PluginViewHelp();
  private PluginID mID;
  /**
   * Null until execute succeeds.
   */
  private Plugin mResult;

  public void setID(final PluginID id) {
    mID = id;
  }

  public PluginID getID() {
    return mID;
  }

  protected void setResult(final Plugin result) {
    mResult = result;
  }

  public Plugin getResult() {
    return mResult;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    // The ID builds its own query, and the selected plugin is stored as is. With no ID set, this
    // throws NullPointerException.
    setResult(getID().getByIDQuery().select());
  }
}
