package com.ellebex.rolloutexpress.plugin;

/**
 * Plugin message identified by a resource key.
 */
public final class PluginMessage extends com.sun.n1.sps.plugin.PluginMessage {

    /**
     * Key only. The second constructor adds arguments for the message's placeholders.
     */
    public PluginMessage(String inMsgKey) {
        super(inMsgKey);
    }

    public PluginMessage(String inMsgKey, Object[] inArguments) {
        super(inMsgKey, inArguments);
    }
}
