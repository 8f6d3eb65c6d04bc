/*
 * Command that deletes the plugin identified by an ID set before execute. Its help adds one
 * required ID argument to the session arguments. It declares no result and stores none.
 */
package com.ellebex.rolloutexpress.ui.plugindb.commands;

import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class PluginDelete extends SessionBase {
  protected static class PluginDeleteHelp extends SessionBaseHelp {
    private final static String COMMAND_PREFIX = "KEY:ui.plugindb.p.del.";

    private final static String MSG_ID_DESC =
            COMMAND_PREFIX + "ID_DESC";
    private final static String MSG_COMMAND_DESC =
            COMMAND_PREFIX + "COMMAND_DESC";

    protected Vector getArgumentMap() {
      Vector argumentMap = super.getArgumentMap();
      argumentMap.add(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));

      return argumentMap;
    }

    PluginDeleteHelp() {
      super(PluginDelete.class, MSG_COMMAND_DESC);
    }
  }

  private static CommandHelp sHelp = new PluginDeleteHelp();
  private PluginID mID;

  public void setID(PluginID ID) {
    mID = ID;
  }
  public PluginID getID() {
    return mID;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    // Deletion is delegated to the ID itself. If no ID was set, this throws NullPointerException.
    getID().delete();
  }
}
