package com.sun.n1.sps.model.plugin;

import com.sun.n1.util.collections.TypedSet;

/**
 * An interface that represents a set of PluginIDs.
 */
public interface PluginIDSet
    extends TypedSet
{
    /**
     * Converts the set of PluginIDs to a PluginID array.
     *
     * @return An Array based representation of the Set.
     */
    public PluginID[] toIDArray();

}
