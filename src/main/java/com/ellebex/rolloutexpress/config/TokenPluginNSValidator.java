/*
 * Visits tokens for one plugin and has each installed component token check its namespace, with
 * the plugin reachable through getPlugin.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

/**
 * validates namespaces for plugin repository
 */
public class TokenPluginNSValidator
    extends TokenVisitor
    {
    //
    // Members.
    //
    Plugin mPlugin;


    //
    // Constructors
    //

    public TokenPluginNSValidator(ObjectVisitorImpl ovi, Plugin plugin )
    {
        super( ovi );
        setPlugin( plugin );
    }


    //
    // Validation
    //
    void visit(InstalledComponentToken t)
        throws Exception
    {
        // Passing this lets the token reach the plugin and visitor state during its check.
        t.validateNamespace(this);
    }


    //
    // Getters/setters
    //

    public Plugin getPlugin() {
        return mPlugin;
    }

    private void setPlugin(Plugin plugin) {
        this.mPlugin = plugin;
    }
}
