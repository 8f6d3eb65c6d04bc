/*
 * Implemented by objects that a PluginItem generates; it exposes the ID of the plugin that owns
 * them.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

/**
 * Produced by com.ellebex.rolloutexpress.systemmodel.plugindb.PluginItem
 */
public interface PluginMember {
    public PluginID getPluginID();
}
