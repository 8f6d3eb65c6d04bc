package com.sun.n1.sps.model.plugin;

import com.sun.n1.sps.model.ObjectID;

/**
 * Unique identifier for a versioned Plugin.
 */
public interface PluginID
    extends ObjectID  { }
