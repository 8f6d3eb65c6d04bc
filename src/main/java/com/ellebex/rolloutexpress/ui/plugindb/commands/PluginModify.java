/*
 * Command that loads one plugin by ID, applies optional changes, saves it and returns the updated
 * plugin. execute runs the fixed sequence select, setPlugin, save, setResult. setPlugin is the
 * protected hook that copies the optional settings onto the loaded plugin. In the code shown, menu
 * order is the only setting it applies.
 */
package com.ellebex.rolloutexpress.ui.plugindb.commands;

import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class PluginModify extends SessionBase {
  protected static class PluginModifyHelp extends SessionBaseHelp {
    private final static String COMMAND_PREFIX = "KEY:ui.plugindb.p.mod.";

    private final static String MSG_ID_DESC =
            COMMAND_PREFIX + "ID_DESC";
    private final static String MSG_ORDER_DESC =
            COMMAND_PREFIX + "ORDER_DESC";
    private final static String MSG_RESULT_DESC =
            COMMAND_PREFIX + "RESULT_DESC";
    private final static String MSG_COMMAND_DESC =
            COMMAND_PREFIX + "COMMAND_DESC";

    protected Vector getArgumentMap() {
      Vector argumentMap = super.getArgumentMap();
      argumentMap.add(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
      // Order is optional, which matches the null check in setPlugin.
      argumentMap.add(new CommandHelpBase.OptionalArgInfo("order", MSG_ORDER_DESC));

      return argumentMap;
    }

    protected CommandHelpBase.ResultInfo getResultMap() {
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }

    PluginModifyHelp() {
      super(PluginModify.class, MSG_COMMAND_DESC);
    }
  }

  private static CommandHelp sHelp = new PluginModifyHelp();
  private PluginID mID;
  /**
   * Null means the stored menu order is left unchanged.
   */
  private String mOrder = null;

  private Plugin mResult;

  public void setID(PluginID ID) {
    mID = ID;
  }

  public PluginID getID() {
    return mID;
  }

  public void setOrder(String order) {
    this.mOrder = order;
  }

  public String getOrder() {
    return mOrder;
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

  /**
   * Only non-null settings are applied, so leaving out the order argument keeps the plugin's
   * current value.
   */
  protected void setPlugin(Plugin p) throws Exception {
    if (getOrder() != null) {
      p.setMenuOrder(getOrder());
    }
  }

  public void execute() throws Exception {
    final Plugin result =
            getID().getByIDQuery().select();
    setPlugin(result);
    // Saving happens after the changes are applied. The result is set only after save returns, so
    // a failed save leaves the result null.
    result.save();
    setResult(result);
  }
}
