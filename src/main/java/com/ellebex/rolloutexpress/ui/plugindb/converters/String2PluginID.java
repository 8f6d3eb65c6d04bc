package com.ellebex.rolloutexpress.ui.plugindb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * A {@link Converter} which converts a {@link String}, an ID or unique name,
 * into the proper {@link PluginID}.
 *
 */
public class String2PluginID implements Converter, Prefixes {
  public static PluginID convert(String src)
    throws PersistenceManagerException, RPCException
  {
    // Trimming happens only here, so after a prefix is cut, "NM: foo" looks up the name " foo".
    String str = src.trim();

    // Only "NM:" selects a name lookup; "ID:" is optional for IDs.
    if (str.startsWith("NM:")) {
      str = str.substring("NM:".length());
      return convertByName(str);
    }
    else {
      if(str.startsWith("ID:")) {
        str = str.substring("ID:".length());
      }
      return (convertByID(str));
    }
  }

  public static PluginID convertByID(String id)
    throws PersistenceManagerException, RPCException
  {
    // Building the ID checks nothing; the discarded lookup below throws if no plugin matches.
    PluginID result = new PluginID(id);

    /*
     * The converter is used to test whether we *should* associate this id
     * with it's plugin. Just creating a plugin is not sufficient, so we
     * convert it.
     */
    PluginID2Plugin.convert(result);

    return (result);
  }

  public static PluginID convertByName(String pluginName)
    throws PersistenceManagerException, RPCException
  {
    return (Plugin2PluginID.convert(String2Plugin.convertByName(pluginName)));
  }
}
