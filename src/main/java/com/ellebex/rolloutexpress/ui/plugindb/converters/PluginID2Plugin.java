package com.ellebex.rolloutexpress.ui.plugindb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * A simple {@link Converter} which, given a {@link PluginID}, returns the
 * proper {@link Plugin}.
 *
 */
public class PluginID2Plugin implements Converter {
  /**
   * Runs the by-ID query on every call, so a lookup failure surfaces as
   * PersistenceManagerException or RPCException.
   */
  public static Plugin convert(PluginID src) throws PersistenceManagerException, RPCException {
    return (src.getByIDQuery().select());
  }
}
