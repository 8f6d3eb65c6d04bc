/*
 * Dry-runs plan steps on a Unix host without changing it. Setup looks up a MEMIX RPC interface on
 * the host's remote agent and creates a simulator for the current bag. File installs, deletions,
 * native commands and file transforms then go to that simulator, identified by its handle.
 * Failures the simulator reports are mostly turned into PlanExecutionPreflightWarning, while RPC
 * failures stay hard PlanExecutionException. cleanup deletes the simulator, by default on a
 * separate thread, and reboot is always refused.
 */
package com.ellebex.rolloutexpress.executor.virtual;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.InvalidUserGroupException;
import com.ellebex.rolloutexpress.command.exceptions.RANoRootPrivilegesException;
import com.ellebex.rolloutexpress.command.impl.Transformation;
import com.ellebex.rolloutexpress.command.rpcinterfaces.MEMIXInterface;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.command.stickydata.ItemID;
import com.ellebex.rolloutexpress.executor.HostData;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanExecutionPreflightWarning;
import com.ellebex.rolloutexpress.executor.ResourceEventData;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.executor.task.ExecNativeStepDescriptor;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.util.threads.SafeThread;

/**
 * This class represents an agent which is sending instructions to
 * remote agents.
 *
 */
public class UnixPreflightAgent extends PreflightAgentBase {

    /**
     * Proxy to the MEMIX interface at the host's remote-agent address; set in initRemoteInterfaces
     * and needed by every simulated operation and by cleanup.
     */
    protected  MEMIXInterface        mMEMIXInterface;
    /**
     * Handle returned by createSimulator; passed with every MEMIX call so they all act on the same
     * simulator, and deleted by cleanup.
     */
    protected  ItemID                mMEMIXHandle;


    public UnixPreflightAgent(Application inApp, HostData inHostData,
                               Target inTarget, BagID inCurrentBagID)
            throws VirtualAgentCreationException {
        super(inApp, inHostData, inTarget, inCurrentBagID);
    }

    public void cleanup() {
        // The public form does not wait: simulator deletion runs on its own thread.
        cleanup(false);
    }

    protected void cleanup(boolean inSync) {
        // Deletion failures over RPC are ignored, so cleanup never reports an error to its caller.
        SafeThread t = new SafeThread(new Runnable(){
                public void run(){
                    try {
                        mMEMIXInterface.deleteSimulator(mMEMIXHandle);
                    } catch (RPCException ex) {
                        // just ignore
                    }
                }
            }, "memixSimulatorCleaner");
        // When inSync is true, run() executes the deletion on the calling thread, so it finishes
        // before cleanup returns. Otherwise start() hands it to a new thread named
        // memixSimulatorCleaner and returns at once.
        if (inSync) {
            t.run();
        } else {
            t.start();
        }
    }

    // -----------------------------------------------------------------
    // Setup
    // -----------------------------------------------------------------

    protected void initRemoteInterfaces(Target inTarget, BagID inCurrentBagID)
            throws EllebexException {
        // Base-class interfaces are set up first; the MEMIX proxy is then looked up at
        // mHostRAAddress.
        super.initRemoteInterfaces(inTarget, inCurrentBagID);

        mMEMIXInterface = (MEMIXInterface)
            mApp.getRPCInterface(
                mHostRAAddress,
                MEMIXInterface.class);

        // One simulator is created per agent, for the bag passed in; every later MEMIX call refers
        // to it through this handle.
        mMEMIXHandle    = mMEMIXInterface.createSimulator(inCurrentBagID);
    }

    protected void doReboot() throws PlanExecutionException {
        // Reboot is always refused, and the message names the operating system of the host.
        throw new PlanExecutionException("pe.ERR_REBOOT_UNSUPPORTED",
            mHostData.getHost().getMachineInfo().getOSName());
    }

    // isRebootPending is not overridden here

    // -----------------------------------------------------------------
    // File installation
    // -----------------------------------------------------------------

    public void installDeployedResources(
            ResourceEventData inEventData,
            ResourceDefinition[] inAllRsrc,
            InstalledResource[] inInstalledResources,
            PushID inPushID) throws PlanExecutionException {
        try {
            // Invalid user or group, missing root privileges and command failures are only
            // preflight warnings; a transport failure is a hard error.
            mMEMIXInterface.installDeployedResources(
                    mMEMIXHandle, inEventData,
                    inAllRsrc, inInstalledResources, inPushID);
        } catch (InvalidUserGroupException ex) {
            throw new PlanExecutionPreflightWarning(ex);
        } catch (RANoRootPrivilegesException ex) {
            throw new PlanExecutionPreflightWarning(ex);
        } catch (CommandExecutionErrorException ex) {
            throw new PlanExecutionPreflightWarning(ex);
        } catch (RPCException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Undo an array of Deployed Resources.
     *
     */
    public void uninstallDeployedFiles(String[][] inPathsToDelete)
            throws PlanExecutionException {
        try {
            // Simulated on the MEMIX side; command failures become warnings and RPC failures stay
            // errors.
            mMEMIXInterface.uninstallDeployedFiles(mMEMIXHandle,
                                                   inPathsToDelete);
        } catch (CommandExecutionErrorException cee) {
            throw new PlanExecutionPreflightWarning(cee);
        } catch (RPCException rpce) {
            throw new PlanExecutionException(rpce);
        }
    }

    /**
     * Delete an array of files.
     *
     */
    public void deleteFiles(String[] inPathsToDelete)
            throws PlanExecutionException {
        try {
            mMEMIXInterface.deleteFiles(mMEMIXHandle,
                                        inPathsToDelete);
        } catch (CommandExecutionErrorException cee) {
            throw new PlanExecutionPreflightWarning(cee);
        } catch (RPCException rpce) {
            throw new PlanExecutionException(rpce);
        }
    }

    /**
     * Execute a native command.
     *
     * @param inDescriptor the command to execute
     * @return <code>null</code>
     */
    public ExecNativeOutput execNative(ExecNativeStepDescriptor inDescriptor)
            throws PlanExecutionException {
        try {
            // No output is produced in preflight, so callers must accept a null result.
            mMEMIXInterface.execNative(mMEMIXHandle, inDescriptor);
            return null;
        } catch (CommandExecutionErrorException cee) {
            throw new PlanExecutionPreflightWarning(cee);
        } catch (RPCException rpce) {
            throw new PlanExecutionException("pe.ERR_EXEC_NATIVE_CMD", rpce,
                inDescriptor.getCommandStringForErrMsg());
        }
    }


    /**
     * Transform a file to create runtime system.
     *
     */
    public void transformFile(Transformation inTransformation)
            throws PlanExecutionException {
        try {
            // The config-archive suffixes come from the plan subsystem. If that lookup fails with
            // an unsupported subsystem or configuration error, it becomes a warning, as do command
            // failures.
            mMEMIXInterface.transformFile(mMEMIXHandle, inTransformation,
                    mApp.getPlanSubsystem().getConfigArchiveSuffixes());
        } catch (UnsupportedSubsystemException ce) {
            throw new PlanExecutionPreflightWarning(ce);
        } catch (ConfigurationException ce) {
            throw new PlanExecutionPreflightWarning(ce);
        } catch (CommandExecutionErrorException ce) {
            throw new PlanExecutionPreflightWarning(ce);
        } catch (RPCException rpce) {
            throw new PlanExecutionException(rpce);
        }
    }

    // -----------------------------------------------------
    // Java invocation
    // -----------------------------------------------------

    /**
     * Check whether we should specify user to run As in the ExecJava command
     */
    public boolean shouldSpecifyUserToRunAs(String inUser)
        throws PlanExecutionException {

        try {
            // An invalid user or group is downgraded to a warning here, while any other
            // EllebexException stays a hard error.
            return mToolsInterface.shouldSpecifyUserToRunAs(inUser);
        } catch (InvalidUserGroupException ex) {
            throw new PlanExecutionPreflightWarning(ex);
        } catch (EllebexException ex) {
            throw new PlanExecutionException(ex);
        }
    }

}
