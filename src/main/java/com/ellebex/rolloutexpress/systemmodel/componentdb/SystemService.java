/*
 * Wraps the component that provides a named system service and gives access to its install and
 * uninstall blocks. The name constructor looks up the SystemServiceRef with that name, follows its
 * installed component reference to load the component, and stores it, while the other constructor
 * stores a given component directly. Both block accessors resolve by the fixed name "default" each
 * time they are called.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

/**
 * <code>SystemService</code> represents a named instance of a system
 * service plugin association.
 */
public class SystemService {


    //===========================
    // Constructors
    //===========================

    public SystemService(String name)
        throws PersistenceManagerException, RPCException
    {
        // The lookup sits in a static helper because a constructor must make its this(...) call as
        // its first statement.
        this(getComponent(name));
    }

    private static Component getComponent(String name)
        throws PersistenceManagerException, RPCException
    {
        SystemServiceRef ref = SingleSystemServiceRefQuery.byName(name).select();
        // Two lookups run in a row, first name to service ref, then installed component reference
        // to component; either may raise the declared exceptions.
        return SingleComponentQuery.byRef(ref.getInstalledComponentRef()).select();
    }

    public SystemService(Component comp)
    {
        setComponent(comp);
    }


    //===========================
    // Public API
    //===========================

    /** Get the reference to the Component*/
    public Component getComponent() {
        return mComponent;
    }

    private void setComponent(Component component) {
        mComponent = component;
    }


    //===========================
    // Conversion support
    //===========================

    public InstallBlock getInstallBlock() {
        // Resolved on every call with a null second argument; the result is not cached.
        return getComponent().resolveInstallBlock(INSTALL_BLOCK_NAME, null);
    }

    public UninstallBlock getUninstallBlock() {
        return getComponent().resolveUninstallBlock(UNINSTALL_BLOCK_NAME, null);
    }


    //===========================
    // Member variables
    //===========================

    private Component mComponent;

    /**
     * The system service type name
     */
    public static final String TYPE_NAME = "system" + Plugin.NAME_SEPARATOR +
                                           "system service";

    /**
     * The name of the install block resolved on the component
     */
    public static final String INSTALL_BLOCK_NAME = "default";

    /**
     * Uninstall blocks are resolved by this name, which equals the install block name.
     */
    public static final String UNINSTALL_BLOCK_NAME = "default";

}
