/*
 * Reports plugin messages as a HierarchyException. The PluginMessage constructors pass the plugin
 * text as the argument of a MSG_HIERARCHY_ERROR message, and the Throwable-only constructor uses
 * that key with no argument.
 */
package com.ellebex.rolloutexpress.hierarchies;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.plugin.PluginMessage;

/**
 * Specialized exception that reports messages back from plugin code.
 */
public class PluginHierarchyException extends HierarchyException implements Messages {

    public PluginHierarchyException() {
    }

    public PluginHierarchyException(PluginMessage msg) {
        super(getROXMessage(msg));
    }

    public PluginHierarchyException(PluginMessage msg, Throwable exc) {
        super(getROXMessage(msg), exc);
    }

    public PluginHierarchyException(Throwable exc) {
        super(new ROXMessage(MSG_HIERARCHY_ERROR), exc);
    }

    //helper to wrap a ROXMessage around a PluginMessage
    private static ROXMessage getROXMessage(PluginMessage inMsg) {
        // inMsg must be non-null. Its toString output is the only plugin detail that is kept.
        String pluginContents = inMsg.toString();

        return new ROXMessage(MSG_HIERARCHY_ERROR, pluginContents);
    }

}
