/*
 * Runs plan steps against the target host for real. Most operations forward to a remote interface
 * held by the base class (native, tools, file-operations or snapshot services). Each one turns the
 * checked failures of that call into a PlanExecutionException, often after logging it. Snapshot
 * and installed-resource records are written straight to the data store, not sent over the remote
 * interfaces. Install and uninstall of resources also raise resource events through the
 * notification manager. The run level is ACTUAL, and execJava stamps that level on each Java step
 * before sending it.
 */
package com.ellebex.rolloutexpress.executor.virtual;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.PatternMismatchException;
import com.ellebex.rolloutexpress.command.exceptions.URLAccessException;
import com.ellebex.rolloutexpress.command.impl.Transformation;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ExecJavaStepDescriptor;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.event.ROXResourceEvent;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.HostData;
import com.ellebex.rolloutexpress.executor.PlanExecutionDeploymentWarning;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanRecorder;
import com.ellebex.rolloutexpress.executor.ResourceEventData;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotPurgeData;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotSet;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.executor.task.ExecNativeStepDescriptor;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.message.Severity;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.plugin.ExecutionException;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.rolloutexpress.systemmodel.installdb.Snapshot;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotStatus;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.util.logger.Logger;

/**
 * This class represents an agent which is making an actual changes to the
 * system.
 *
 */
public class RealAgent extends VirtualAgentBase {

    /**
     * All setup is left to the base class; any failure there surfaces as
     * VirtualAgentCreationException.
     */
    public RealAgent(Application inApp, HostData inHostData,
        Target inTarget, BagID inCurrentBagID)
        throws VirtualAgentCreationException {
        super(inApp, inHostData, inTarget, inCurrentBagID);
    }

    public void handlePause(long inDelayMillis)
            throws InterruptedException {
        // sleep is static, so this blocks whichever thread calls handlePause for the given
        // milliseconds; an interrupt ends the wait early with InterruptedException.
        Thread.currentThread().sleep(inDelayMillis);
    }

    public RunLevel getRunLevel() {
        // execJava copies this value onto every Java step descriptor before it is sent to the
        // tools interface.
        return RunLevel.ACTUAL;
    }

    /**
     * Execute a native command.
     *
     */
    public ExecNativeOutput execNative(ExecNativeStepDescriptor inDescriptor)
            throws PlanExecutionException {
        try {
            // Background execution is refused before any remote call when the target's physical
            // host reports a Win32 platform; the error message carries the command text from the
            // descriptor.
            if (inDescriptor.getBackground() &&
                    (getHostData().getHostID().getPhysicalHost().
                        getMachineInfo().getRAPlatform().isWin32())) {
                throw new PlanExecutionException(new ROXMessage(
                            "pe.ENATIVE_BKG_WIN_UNSUPPORTED",
                            inDescriptor.getCommandStringForErrMsg()));
            }
            // The remote call's result is cast to ExecNativeOutput and returned to the caller
            // unchanged.
            return
                (ExecNativeOutput)mNativeInterface.execNative(inDescriptor);
        } catch (PersistenceManagerException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            // Persistence and command-execution failures are logged and wrapped as they are; only
            // an RPCException (below) gets a message that names the command.
            throw new PlanExecutionException(ex);
        } catch (CommandExecutionErrorException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            throw new PlanExecutionException(ex);
        } catch (RPCException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            throw new PlanExecutionException("pe.ERR_EXEC_NATIVE_CMD", ex,
                inDescriptor.getCommandStringForErrMsg());
        }
    }

    public void checkProcess(String inProcName, String inUserName,
                             int inDelaySecs, int inTimeoutSecs)
            throws PlanExecutionException {
        try {
            // A false result means no matching process was found, and it becomes
            // ERR_NO_PROCS_FOUND. That exception is not one of the types caught below, so it
            // reaches the caller without being logged. Remote failures become ERR_LISTING_PROCS
            // with the process name.
            boolean success = mNativeInterface.
                checkProcess(inProcName, inUserName, inDelaySecs,
                             inTimeoutSecs);
            if (!success) {
                throw new PlanExecutionException
                    ("pe.ERR_NO_PROCS_FOUND", inProcName);
            }
        } catch (CommandExecutionErrorException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            throw new PlanExecutionException
                ("pe.ERR_LISTING_PROCS", ex, inProcName);
        } catch (RPCException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            throw new PlanExecutionException
                ("pe.ERR_LISTING_PROCS", ex, inProcName);
        }
    }

    public void sendCustomUserEvent(ExecutionState inState,
                                    StepInfo inStepInfo,
                                    String inMessage) {
        // The custom event is tagged with the index of the subplan currently compiled in the
        // execution state, and it is sent through the same recorder that created it.
        inState.getPlanRecorder().sendEvent(
            inState.getPlanRecorder().createCustomEvent(
                inMessage,
                inStepInfo,
                inState.getCompiledSubplan().getSubplanIndex()));
    }

    public void sendControlServiceEvent(PlanRecorder inRecorder,
                                        InstalledComponentID inInstalledCompID,
                                        String inControlServiceName) {
        // Declares no exception and does no wrapping; whatever the recorder does with the event is
        // left to it.
        inRecorder.sendEvent(inRecorder.createCCSE(
            inInstalledCompID, inControlServiceName, false));
    }

    public void checkURL(String inURL, String inSafeURL,
                         String inPattern, int inDelaySecs, int inTimeoutSecs)
            throws PatternMismatchException,
                   URLAccessException, RPCException {
        // Unlike most methods here, failures are not wrapped: pattern mismatch, URL access and RPC
        // exceptions reach the caller as thrown.
        mToolsInterface.checkURL(inURL, inSafeURL,
                                 inPattern, inDelaySecs, inTimeoutSecs);
    }

    public void transformFile(Transformation inTransformation)
            throws PlanExecutionException {
        try {
            // Both failure types are wrapped directly, with no logging and no extra message.
            mFileOpsInterface.transformFile(inTransformation);
        } catch (CommandExecutionErrorException ce) {
            throw new PlanExecutionException(ce);
        } catch (RPCException rpce) {
            throw new PlanExecutionException(rpce);
        }
    }

    public void markComponentUninstalled(
            InstalledComponent inInstalledComponent,
            Caller inCaller, ExecutionState inState)
        throws PlanExecutionException {
        // Uninstall events go out before the base class marks the component. If querying its
        // resources fails, PlanExecutionException is thrown and the base-class marking never runs.
        sendUninstallEvents(inInstalledComponent);
        super.markComponentUninstalled(inInstalledComponent, inCaller, inState);
    }

    /**
     * Creates an <code>Snapshot</code> object in the Data Store.
     *
     * @param inState - the <code>ExecutionState</code> keeps track of
     *      everything that is currently going on.
     *
     * @param inID - specifies the Component whose <code>Snapshot</code> is
     *      being created.
     *
     * @param inBlockName - specifies the block which the Snapshot is for.
     *
     * @return - the ID of the newly created <code>Snapshot</code>
     *
     */
    public SnapshotID createSnapshotObject(ExecutionState inState,
            InstalledComponentID inID, String inBlockName)
        throws PersistenceManagerException, RPCException {
        // The extends-type name of the component declared by the current caller is stored on the
        // snapshot, together with the install order taken from the execution state.
        String creatorExtendsTypeName = inState.getCaller().
            getDeclaredComponent().getExtendsTypeName();
        Snapshot snapshot = new Snapshot(inID, inBlockName,
                                         inState.getSnapshotInstallOrder(),
                                         creatorExtendsTypeName);
        // The snapshot's ID is read only after save, and that ID is what callers use later, for
        // example with setSnapshotInstalled.
        snapshot.save();
        return snapshot.getID();
    }

    /**
     * This routine looks up a snapshot add sets the status field to
     * <code>INSTALLED</code>.
     *
     * @param inSnapshotID - the snapshot id to set
     *
     * @exception PlanExecutionException thrown if there is a problem with
     *      the plan it's self.
     * @exception RPCException thrown if there is a problem with the
     *      remote call.
     */
    public void setSnapshotInstalled(SnapshotID inSnapshotID)
        throws PlanExecutionException, RPCException {
        try {
            // The snapshot is loaded by its ID, given INSTALLED status and saved again. A
            // persistence failure is logged and reported as ERR_CREATE_SNAPSHOT, while an
            // RPCException passes through unwrapped.
            Snapshot snp = inSnapshotID.getByIDQuery().select();
            snp.setStatus(SnapshotStatus.INSTALLED);
            snp.save();
        } catch (PersistenceManagerException e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                e, this);
            }
            throw new PlanExecutionException(
                new ROXMessage("pe.ERR_CREATE_SNAPSHOT"), e);
        }
    }

    /**
     * This route wraps up creating an <code>InstalledResource</code>.
     * It's primary function is to create an InstalledResource in the
     * InstallDB and instantiates a new InstalledResource to return.
     *
     * @param inState - the <code>ExectionState</code> contains information
     *      about the state of ROX currenly.
     *
     * @param inInstalledCompID - the owning Component's ID.
     *
     * @param inRsrcID - the Resource's ID associated with the
     *      InstalledResource.
     *
     * @param inPath - the path where the InstalledResource will be
     *      installed.
     *
     * @return - the InstalledResource created with this operation.
     *
     * @exception InstallDBException - thrown if the operation fails.
     *
     */
    public InstalledResource createInstalledResource(
            ExecutionState inState,
            InstalledComponentID inInstalledCompID,
            ResourceID inRsrcID,
            String inPath ) throws InstallDBException {
        // The install database of the given execution state does the work, and its
        // InstallDBException reaches the caller unwrapped.
        return inState.getInstallDB().createInstalledResource(inInstalledCompID, inRsrcID, inPath);
    }

    protected void doReboot() throws PlanExecutionException {
        try {
            // Command-execution failures are wrapped as they are, while RPC failures get the
            // ERR_REBOOT message; both are logged first.
            mNativeInterface.reboot();
        } catch (CommandExecutionErrorException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            throw new PlanExecutionException(ex);
        } catch (RPCException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            throw new PlanExecutionException("pe.ERR_REBOOT", ex);
        }
    }

    protected boolean doIsRebootPending() throws PlanExecutionException {
        try {
            // Only RPC failures are expected here; they are logged and reported as
            // ERR_REBOOT_PENDING.
            return mNativeInterface.isRebootPending();
        } catch (RPCException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            throw new PlanExecutionException("pe.ERR_REBOOT_PENDING", ex);
        }
    }

    // -----------------------------------------------------------------
    // File Handling
    // -----------------------------------------------------------------
    public void installDeployedResources(
            ResourceEventData inEventData,
            ResourceDefinition[] inAllRsrc,
            InstalledResource[] inInstalledResources,
            PushID inPushID)
        throws PlanExecutionException {
        try {
            // At most one definition is allowed per call. Two or more is an error, zero does
            // nothing and sends no event, and exactly one is installed and followed by an install
            // event for inInstalledResources[0]. So in the one-definition case that array must
            // have at least one element.
            if (inAllRsrc.length > 1) {
                throw new PlanExecutionException("pe.MULTIPLE_DEPLOYED_" +
                                                 "RESOURCES_TO_INSTALL");
            } else if (inAllRsrc.length == 1) {
                mFileOpsInterface.installDeployedResources(
                    inEventData, inAllRsrc,
                    inInstalledResources, inPushID);

                // The event is sent only after the remote install call returns without throwing.
                mNotificationMgr.notify(
                    ROXResourceEvent.install(inInstalledResources[0], false),
                                         true);

            }
        } catch (CommandException ex) {
            throw new PlanExecutionException(ex);
        }

    }

    /**
     * Uninstall multiple deployed files given their paths.
     *
     */
    public void uninstallDeployedFiles(String[][] inPathsToDelete)
            throws PlanExecutionException {
        try {
            // Unlike installDeployedResources, no resource events are sent here; a
            // CommandException from the file-operations interface is wrapped.
            mFileOpsInterface.uninstallDeployedFiles(
                    inPathsToDelete);
        } catch (CommandException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Delete an array of files.
     * This operation is not notified nor logged as an operation.
     *
     */
    public void deleteFiles(String[] inPathsToDelete)
            throws PlanExecutionException {
        try {
            // No resource events are sent, and a CommandException is wrapped with no logging.
            mFileOpsInterface.deleteFiles(inPathsToDelete);
        } catch (CommandException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    // -----------------------------------------------------------------
    // Snapshot
    // -----------------------------------------------------------------

    public void doSnapshot(SnapshotSet inSnapset)
        throws PlanExecutionException {
        try {
            // Purge data is built for the target's physical host and passed with the snapshot set
            // to the snapshot services. The host is recorded as visited on the snapshot ID only
            // when that call succeeds.
            SnapshotPurgeData purgeData = mApp.getPlanSubsystem().
              createSnapshotPurgeDataForHost(getTarget().getPhysicalHostID());

            mSnapshotServices.snapshot(purgeData, inSnapset);

            inSnapset.getSnapshotID().addVisitedHostMS(
                getTarget().getPhysicalHostID());
        } catch (CommandExecutionErrorException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            // Command-execution failures keep their own message, while RPC, subsystem and
            // persistence failures are all reported as ERR_CREATE_SNAPSHOT; each is logged first.
            throw new PlanExecutionException(ex);
        } catch (RPCException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            throw new PlanExecutionException(
                new ROXMessage("pe.ERR_CREATE_SNAPSHOT"), ex);
        } catch (UnsupportedSubsystemException e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                e, this);
            }
            throw new PlanExecutionException(
                new ROXMessage("pe.ERR_CREATE_SNAPSHOT"), e);
        } catch (PersistenceManagerException e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                e, this);
            }
            throw new PlanExecutionException(
                new ROXMessage("pe.ERR_CREATE_SNAPSHOT"), e);
        }
    }

    public void purgeSnapshots() throws PlanExecutionException {
        try {
            // Uses the same per-host purge data as doSnapshot. Failures are logged and mapped the
            // same way, but with ERR_REMOVE_SNAPSHOT in place of ERR_CREATE_SNAPSHOT.
            SnapshotPurgeData purgeData = mApp.getPlanSubsystem().
              createSnapshotPurgeDataForHost(getTarget().getPhysicalHostID());

            mSnapshotServices.purgeSnapshots(purgeData);
        } catch (CommandExecutionErrorException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            throw new PlanExecutionException(ex);
        } catch (RPCException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                ex, this);
            }
            throw new PlanExecutionException(
                new ROXMessage("pe.ERR_REMOVE_SNAPSHOT"), ex);
        } catch (UnsupportedSubsystemException e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                e, this);
            }
            throw new PlanExecutionException(
                new ROXMessage("pe.ERR_REMOVE_SNAPSHOT"), e);
        } catch (PersistenceManagerException e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                e, this);
            }
            throw new PlanExecutionException(
                new ROXMessage("pe.ERR_REMOVE_SNAPSHOT"), e);
        }
    }

    // -----------------------------------------------------------------
    // Java invocation
    // -----------------------------------------------------------------
    public boolean shouldSpecifyUserToRunAs(String inUser)
        throws PlanExecutionException {

        try {
            // Any EllebexException is a hard error here. The preflight agent instead downgrades an
            // invalid user or group to a warning.
            return mToolsInterface.shouldSpecifyUserToRunAs(inUser);
        } catch (EllebexException ex) {
            // The whole failure becomes the cause of the plan exception; no case is treated as a
            // warning.
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Sends uninstallation event(s) for all resources that are
     * associated with the specified component.
     *
     */
    private void sendUninstallEvents(InstalledComponent inInstalledComp)
            throws PlanExecutionException {
        // Stays null only until the query inside the try succeeds; every failure there leaves by
        // the catch, so the loop below always sees an assigned array.
        InstalledResource[] theInstalledResources = null;

        try {
            // The component-name lookup runs only with debug logging on and sits inside the try.
            // With debug on, a failed lookup also aborts the uninstall with
            // PlanExecutionException.
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Sending unisntall events for " +
                    inInstalledComp.getComponentID().getByIDQuery().
                    selectSummaryView().getName(), this);
            }
            theInstalledResources = mInstallDB.
                queryResourcesInstalledBy(inInstalledComp.getID());
        } catch (EllebexException ex) {
            throw new PlanExecutionException(ex);
        }

        // One uninstall event is sent per resource the component installed; an empty result sends
        // none.
        for (int i = 0; i < theInstalledResources.length; i++) {
            mNotificationMgr.notify(
                ROXResourceEvent.uninstall(theInstalledResources[i], false));
        }
    }

    /**
     * Execute a Java command.
     *
     */
    public ExecNativeOutput execJava(ExecutionState inState,
                                     ExecJavaStepDescriptor inJavaDescriptor)
            throws PlanExecutionException {
        // Stamped before the call, so the descriptor carries ACTUAL to the tools interface.
        inJavaDescriptor.setRunLevel(getRunLevel());

        ExecNativeOutput output = null;

        try {
            output = mToolsInterface.execJava(inJavaDescriptor);

            // A null output skips both saving and the failure check, and null is then returned.
            if (output != null) {
                //Save the output of the step to the plan execution results
                inState.getPlanRecorder().saveExecNativeOutput(output);
                if (output.getStepFailed() != null) {
                    // fillInStackTrace replaces the stored stack trace with the current thread's
                    // before the stored failure is rethrown here.
                    output.getStepFailed().fillInStackTrace();
                    throw output.getStepFailed();
                }
            }

        } catch (ExecutionException ee) {
            // Plugin severity decides the outcome. ERROR becomes a PlanExecutionException and WARN
            // a PlanExecutionDeploymentWarning. Any other severity is only logged as a warning,
            // and the method then returns whatever output was obtained, even if that output
            // reported the failure.
            if (Severity.ERROR.equals(ee.getSeverity())) {
                throw new PlanExecutionException(ee);
            } else if (Severity.WARN.equals(ee.getSeverity())) {
                throw new PlanExecutionDeploymentWarning(ee);
            } else {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn(ROXMessageManager.messageAsString(
                    "pe.NON_ERROR_PLUGIN_EXCEPTION"), ee, this);
                }
            }
        } catch (CommandExecutionErrorException ce) {
            throw new PlanExecutionException(ce);
        } catch (RPCException rpce) {
            throw new PlanExecutionException(rpce);
        } catch (PersistenceManagerException pme) {
            if (Logger.isErrorEnabled(this)) {
              // The message includes the output whose save failed, so the log shows which step
              // result was lost.
              Logger.error(ROXMessageManager.messageAsString("pe.ERR_SAVE_OUTPUT", new Object[] {output}), pme, this);
            }
            throw new PlanExecutionException(pme);
        }
        // May be null, either when the tools interface returned none or when an exception of a
        // non-error, non-warning severity was swallowed before any output was assigned.
        return output;
    }
}
