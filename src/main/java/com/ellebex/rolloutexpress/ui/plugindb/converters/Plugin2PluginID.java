package com.ellebex.rolloutexpress.ui.plugindb.converters;

import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * A simple {@link Converter} which, given a {@link Plugin}, returns its
 * {@link PluginID}.
 *
 */
public class Plugin2PluginID implements Converter {
  /**
   * Reads the ID straight off the plugin without any lookup; a null plugin throws
   * NullPointerException.
   */
  public static PluginID convert(Plugin src) {
    return (src.getID());
  }
}
