package com.sun.n1.sps.model;

import com.sun.n1.sps.model.plugin.PluginID;

/**
 * Defines any object that is part of a plugin
 *
 */
public interface PluginMember {

    /**
     * @return the plugin this object is associated with
     */
    PluginID getPluginID();

}
