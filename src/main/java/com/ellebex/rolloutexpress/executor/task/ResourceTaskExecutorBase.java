package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.command.exceptions.PathDoesNotExistException;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;

/**
 * Executor for resource steps.
 */
public abstract class ResourceTaskExecutorBase extends TaskExecutor {

    
    ////////////////////////////////////////////////////////////////////////////
                          ////////////////////////////
                          // Object Level Variables //
                          ////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * The name of the component.
     */
    protected String mCompName;
    

    ////////////////////////////////////////////////////////////////////////////
                          ///////////////////////////
                          // Constructor & Init    //
                          ///////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Creates a new executor for the given step.
     */
    public ResourceTaskExecutorBase(Application inApp, ExecStep inStep) {
        super(inApp, inStep);
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
                              //////////////////////////
                              // Protected Methods    //
                              //////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the cached variables for easy access to data
     * which is used for generating the step's toString output.
     */
    protected void initInternalData(ExecutionState inState) {
        // mCompName is always assigned on every path, so toString output never sees a name that
        // was left unset.
        InstalledComponent theInstalledComp = inState.getCurrInstalledComponent();
        if (theInstalledComp != null) {
            try {
                // Lookup failure is swallowed because this data is only used for toString, which
                // must not fail.
                mCompName = getComponentNameByID(theInstalledComp.getComponentID());
            } catch (PlanExecutionException ex){
                // since we can never fail on the toString call, just set it
                // to some default in the case of an exceptions.
                mCompName = ARG_NOT_AVAILABLE;
            }

        } else {
            // With no current installed component, the same placeholder is used as for a failed
            // lookup.
            mCompName = ARG_NOT_AVAILABLE;
        }
    }
    
    /**
     * Calls {@link ResourceDefinition#generate} on all members of the
     * passed in array.  The reference to each member is replaced by
     * the fully generated version.
     *
     * @param ioDefs array of all defs to generate
     * @param inManager the manager to use to generate the Config data
     * @param inComp the component being configGenerated.
     * @param agent the agent that defines the environment being targeted
     * @param state the execution state
     */
    protected void configGenResourceDefs(ResourceDefinition[] ioDefs,
                                         ComponentConfigManager inManager,
                                         Component               inComp,
                                         VirtualAgent                 agent,
                                         ExecutionState          state)
            throws ConfigGenException, PersistenceManagerException,
                   PathDoesNotExistException, RPCException
    {
        // Generation uses the physical host behind the agent's target, so virtual targets get the
        // machine info of the physical host they run on.
        HostID physHostID = agent.getTarget().getPhysicalHostID();
        // The host is resolved before the loop, so an empty array still performs the lookup and
        // can still throw.
        Host physHost = state.getTaskInfo().getHostResolver().getHost(physHostID);
        MachineInfo mi = physHost.getMachineInfo();
        
        for (int i = 0; i < ioDefs.length; i++) {
            // Each entry is replaced in place, so the caller's array is changed. If generate
            // throws partway, entries before the failing one are already generated and later ones
            // are untouched.
            ioDefs[i] = ioDefs[i].generate(inManager, inComp, mi);
        }
    }
    



}
