/*
 * Resolves a user-typed plugin reference to a Plugin. Text starting with NM: is looked up by
 * unique name through a single-plugin query. Any other text, with or without an ID: prefix, is
 * treated as an ID and checked and loaded through the other plugin converters.
 */
package com.ellebex.rolloutexpress.ui.plugindb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SinglePluginQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * A {@link Converter} which converts a {@link String}, an ID or unique name,
 * into the proper {@link Plugin}.
 *
 */
public class String2Plugin implements Converter, Prefixes {
  public static Plugin convert(String src)
    throws PersistenceManagerException, RPCException
  {
    String str = src.trim();

    // The input is trimmed before the prefix test, so "  NM:web " gives the name "web", but spaces
    // after the prefix are kept.
    if (str.startsWith("NM:")) {
      str = str.substring("NM:".length());
      return convertByName(str);
    }
    else {
      if(str.startsWith("ID:")) {
        str = str.substring("ID:".length());
      }
      // Unprefixed text falls through to ID lookup.
      return (convertByID(str));
    }
  }

  public static Plugin convertByID(String id)
    throws PersistenceManagerException, RPCException
  {
    return (PluginID2Plugin.convert(String2PluginID.convertByID(id)));
  }

  public static Plugin convertByName(String pluginName)
    throws PersistenceManagerException, RPCException
  {
    return (SinglePluginQuery.byName(pluginName).select());
  }
}
