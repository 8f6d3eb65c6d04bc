/*
 * Checks the namespaces used by a plan against one plugin by walking the plan with a visitor whose
 * steps and installed-component targeters validate themselves, calling back into this object. The
 * plugin and caller are held here for those callbacks, host-set checks are passed on to the
 * component-database validator found on the shared visitor impl, and mapException turns checked
 * failures into persistence exceptions.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TokenPluginNSValidator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompDBPluginNSValidator;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

/**
 * Validates the namespaces used in a plan against the given plugin.
 */
public class PlanDBPluginNSValidator extends PlanDBVisitor {
    //
    // Fields
    //

    Plugin mPlugin;
    Caller mCaller;

    //
    // Constructors
    //

    PlanDBPluginNSValidator(Plugin plugin, Caller caller) {
        // The component and token validators are built on the same visitor impl but are not kept;
        // only what their constructors do with that impl matters, and it is how visitHostSet finds
        // a CompDBPluginNSValidator.
        super(new ObjectVisitorImpl());
        setPlugin(plugin);
        setCaller(caller);
        new CompDBPluginNSValidator(getVisitor(), plugin, caller);
        new TokenPluginNSValidator(getVisitor(), plugin);
    }

    /**
     * Builds no component or token validator, so the supplied impl must already hold a
     * CompDBPluginNSValidator before visitHostSet is called, or the cast there fails.
     */
    public PlanDBPluginNSValidator(ObjectVisitorImpl ovi, Plugin plugin, Caller caller) {
        super(ovi);
        setPlugin(plugin);
        setCaller(caller);
    }

    //
    // Node type overrides
    //

    public void visit(ExecStep s) throws Exception {
        // Tell step to perform validation on itself

        s.validateNamespace(this);
    }

    public void visit(InstalledComponentTargeter t) throws Exception {
        // Delegate

        ((ComponentTargeterBase) t).validateNamespace(this);
    }

    //
    // Utility methods
    //

    void visitHostSet(String setName) throws PersistenceManagerException,
            RPCException {
        // Delegate
        ((CompDBPluginNSValidator) getCompDBVisitor()).visitHostSet(setName);
    }

    //
    // Accessors
    //

    public Plugin getPlugin() {
        return mPlugin;
    }

    private void setPlugin(Plugin plugin) {
        mPlugin = plugin;
    }

    public Caller getCaller() {
        return mCaller;
    }

    private void setCaller(Caller caller) {
        mCaller = caller;
    }

    PersistenceManagerException mapException(Exception ex) {
        if (ex instanceof PersistenceManagerException) {
            return (PersistenceManagerException) ex;
        }
        if (ex instanceof RPCException) {
            return PlanDBException.unexpectedRPCError((RPCException) ex);
        }
        throw new RuntimeException(ex);
    }
}
