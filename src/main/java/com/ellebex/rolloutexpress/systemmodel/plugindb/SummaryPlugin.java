/*
 * Read-only view that answers each query by asking the PluginImpl it holds at call time, so it
 * reflects later changes to that plugin. setPlugin swaps the wrapped plugin for every subsequent
 * call.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.Visibility;

/**
 * Summary view of a <code>PluginImpl</code>; the base of the complete view Plugin.
 * Every accessor delegates to the wrapped PluginImpl.
 */
public class SummaryPlugin implements StandardObject, HasObjectID {

    private PluginImpl mPlugin;

    /**
     * Leaves mPlugin null, so every accessor would throw NullPointerException until setPlugin is
     * called.
     */
    private SummaryPlugin() {}

    SummaryPlugin(PluginImpl plugin) {
        setPlugin(plugin);
    }

    PluginImpl getPlugin() {
        return mPlugin;
    }

    void setPlugin(PluginImpl plugin) {
        mPlugin = plugin;
    }

    /**
     * Returns the PluginID itself as the ObjectID, so the persistence identity and getID are the
     * same object.
     */
    public ObjectID getObjectID() {
        return getID();
    }

    public PluginID getID() {
        return getPlugin().getID();
    }

    public String getName() {
        return getPlugin().getName();
    }

    public String getDescription() {
        return getPlugin().getDescription();
    }

    public Visibility getVisibility() {
        return getPlugin().getVisibility();
    }

    public String getVendor() {
        return getPlugin().getVendor();
    }

    public VersionNumber getVersionNumber() {
        return getPlugin().getVersionNumber();
    }

    public String getMenuOrder() {
        return getPlugin().getMenuOrder();
    }

    public String getMenuItem() {
        return getPlugin().getMenuItem();
    }

    public String getToolTip() {
        return getPlugin().getToolTip();
    }

    public int getUpdateCount() {
        return getPlugin().getUpdateCount();
    }
}
