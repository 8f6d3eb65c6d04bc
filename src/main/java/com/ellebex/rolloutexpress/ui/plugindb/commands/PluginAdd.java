/*
 * Command that imports a plugin from an XML stream and returns the new plugin's ID. The caller
 * sets the stream, which is also registered for closing. Then execute parses the stream into a
 * descriptor, imports it and stores the ID as the result. Finally cleanup closes the stream. A
 * shared static help object lists the session arguments plus the required path argument and the
 * result.
 */
package com.ellebex.rolloutexpress.ui.plugindb.commands;

import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginDescriptor;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.InputStreamWrapper;

import java.io.InputStream;
import java.util.Vector;

public class PluginAdd extends SessionBase {
  protected static class PluginAddHelp extends SessionBaseHelp {
    private final static String COMMAND_PREFIX = "KEY:ui.plugindb.p.add.";

    private final static String MSG_PATH_DESC =
            COMMAND_PREFIX + "PATH_DESC";
    private final static String MSG_RESULT_DESC =
            COMMAND_PREFIX + "RESULT_DESC";
    private final static String MSG_COMMAND_DESC =
            COMMAND_PREFIX + "COMMAND_DESC";

    protected Vector getArgumentMap() {
      Vector argumentMap = super.getArgumentMap();
      // The path argument is appended after the inherited session arguments, so it is listed last.
      argumentMap.add(
            new CommandHelpBase.RequiredArgInfo("pluginXMLStream", MSG_PATH_DESC, "path"));

      return argumentMap;
    }

    protected CommandHelpBase.ResultInfo getResultMap() {
      return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
    }

    PluginAddHelp() {
      super(PluginAdd.class, MSG_COMMAND_DESC);
    }
  }

  private static CommandHelp sHelp = new PluginAddHelp();
  private Closer mCloser = new Closer();
  private InputStreamWrapper mPluginXMLStream;
  private PluginID mResult;

  /**
   *  XML description of this plugin.
   */
  public InputStreamWrapper getPluginXMLStream() {
    return mPluginXMLStream;
  }

  /**
   *  XML description of this plugin.
   */
  public void setPluginXMLStream(final InputStreamWrapper pluginXMLStream) {
    mPluginXMLStream = pluginXMLStream;
    // Registering here lets cleanup close the stream even when execute fails or never runs. Each
    // call registers the newly set wrapper, and earlier ones stay registered.
    mCloser.register(mPluginXMLStream);
  }

  protected void setResult(final PluginID result) {
    mResult = result;
  }

  public PluginID getResult() {
    return mResult;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    // If no stream was set, this throws NullPointerException before anything is parsed.
    InputStream in =
            getPluginXMLStream().getStream();

    PluginDescriptor pd = new PluginDescriptor(in, true);
    // The ID comes from join on the value importPlugin returns. The result is set only once that
    // yields, so an exception leaves the result null.
    PluginID id = Plugin.importPlugin(pd).join();
    setResult(id);
  }

  /**
   *  Cleans up resources associated with this command
   */
  public void cleanup() {
    super.cleanup();
    // The parent cleanup runs first, then every stream registered through the setter is closed.
    mCloser.closeAll();
  }
}
