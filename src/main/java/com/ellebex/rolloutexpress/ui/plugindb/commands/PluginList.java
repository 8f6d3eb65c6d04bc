/*
 * Command that fetches every plugin, sorted by name ascending, and stores the array as its result.
 * It takes no arguments of its own, so its help only overrides the result description. The query
 * is built, ordered and then selected, all within execute.
 */
package com.ellebex.rolloutexpress.ui.plugindb.commands;

import com.ellebex.rolloutexpress.systemmodel.plugindb.MultiPluginQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginOrder;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

public class PluginList extends SessionBase {
  protected static class PluginListHelp extends SessionBaseHelp {
    private final static String COMMAND_PREFIX = "KEY:ui.plugindb.p.la.";

    private final static String MSG_RESULT_DESC =
            COMMAND_PREFIX + "RESULT_DESC";
    private final static String MSG_COMMAND_DESC =
            COMMAND_PREFIX + "COMMAND_DESC";

    protected CommandHelpBase.ResultInfo getResultMap() {
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }

    PluginListHelp() {
      super(PluginList.class, MSG_COMMAND_DESC);
    }
  }

  private static CommandHelp sHelp = new PluginListHelp();

  /**
   * Null until execute completes. After that it holds whatever array the query's select returned.
   */
  private Plugin[] mResult;

  protected void setResult(final Plugin[] result) {
    mResult = result;
  }

  public Plugin[] getResult() {
    return mResult;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    final MultiPluginQuery query = MultiPluginQuery.all();
    // The order has to be set before select for the returned array to come back sorted by name.
    query.setObjectOrder(PluginOrder.BY_NAME_ASC);

    final Plugin[] result = query.select();
    setResult(result);
  }
}
