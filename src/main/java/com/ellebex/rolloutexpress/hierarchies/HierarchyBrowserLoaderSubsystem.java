/*
 * Registers the hierarchy browsing loader as an agent subsystem. When registerRPCInterfaces is
 * called, it binds the HierarchyBrowserLoader interface to a HierarchyBrowserLoaderImpl built on
 * the agent given at construction. Remote callers then reach browsing on this agent through the
 * RPC manager.
 */
package com.ellebex.rolloutexpress.hierarchies;

import com.ellebex.rolloutexpress.Agent;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.SubsystemID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;

public class HierarchyBrowserLoaderSubsystem
    extends Subsystem {

    public static final SubsystemID CLASS_SUBSYSTEM_ID = new SubsystemID(HierarchyBrowserLoaderSubsystem.class.getName());

    //------------------------------------------------
    //------------------------------------------------
    // Member variables

    private Agent mAgent;

    //------------------------------------------------
    //------------------------------------------------
    // Constructors

    private HierarchyBrowserLoaderSubsystem()
    {
    }

    public HierarchyBrowserLoaderSubsystem(Agent app)
        throws ConfigurationException
    {
        // The agent is kept only to build the loader in registerRPCInterfaces, where the loader
        // also takes its sticky-data table from it.
        mAgent = app;
    }

    //------------------------------------------------
    //------------------------------------------------
    // Subsystem Overrides

    public void registerRPCInterfaces(RPCManager manager)
        throws RPCException
    {
        // register the Implementation class for this interface
        manager.registerService(HierarchyBrowserLoader.class,
                                new HierarchyBrowserLoaderImpl(mAgent));
    }

}
