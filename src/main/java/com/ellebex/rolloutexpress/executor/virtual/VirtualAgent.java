package com.ellebex.rolloutexpress.executor.virtual;

import com.ellebex.rolloutexpress.command.exceptions.ConnectivityException;
import com.ellebex.rolloutexpress.command.exceptions.PatternMismatchException;
import com.ellebex.rolloutexpress.command.exceptions.URLAccessException;
import com.ellebex.rolloutexpress.command.impl.Transformation;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ExecJavaStepDescriptor;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.ComponentInstallData;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.HostData;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanExecutionPreflightWarning;
import com.ellebex.rolloutexpress.executor.PlanRecorder;
import com.ellebex.rolloutexpress.executor.ResourceEventData;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotSet;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.executor.task.ExecNativeStepDescriptor;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.RsrcGroup;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.RsrcPush;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

/**
 *  Represents a remote Agent or RPCServer.
 */
public interface VirtualAgent {

    /**
     *  Get the RunLevel of the VirtualAgent.
     *
     *  @return Returns the available RunLevel.
     */
    public RunLevel getRunLevel();


    /**
     * Clean up this VirtualAgent.
     * Release any resources currently held by it.
     * After this, the VirtualAgent will no longer
     * be usable.
     */
    public void cleanup();

    /**
     * The interface does not tie this ID to getTarget(). After setTarget, read both again rather
     * than reusing earlier results.
     */
    public TargetID getTargetID();

    public Target getTarget();
    
    /**
     * Lets the target change after creation, unlike VACreationData, whose Target is fixed once
     * built. Anything still holding the Target returned earlier by getTarget() keeps the old
     * reference.
     */
    public void setTarget(Target inTarget);

    /**
     * Returns a RoxAddress, the same type checkConnectivity accepts, so the result can be passed
     * straight to that check.
     */
    public RoxAddress getHostRAAddress();

    /**
     * Declares no checked exception, so a caller gets no checked signal when host data cannot be
     * produced.
     */
    public HostData getHostData();

    /**
     * Checks whether the Component referenced by inRef is already installed
     * on the Host associated with this VirtualAgent.
     *
     * @param inRef The InstalledComponentRef to the component in the InstallDB.
     *
     * @param inExecutionState The ExecutionState for this Task.
     *
     * @param inUpgradeFromType The TargetType being upgraded from.
     *
     * @return true if the Component referenced by inRef is already installed
     * on the Host associated with this VirtualAgent.  False otherwise.
     *
     * @throws PlanExecutionPreflightWarning to indicate that the version of the component
     * is different than the version indicated in the catalog.
     */
    public boolean checkComponentInstalled(InstalledComponentRef inRef,
                                        ExecutionState      inExecutionState,
                                        TargetType          inUpgradeFromType)
                throws PlanExecutionException, PlanExecutionPreflightWarning;


    /**
     *  Get the InstalledComponent referenced by the InstalledComponentRefDecl in the
     *  corresponding SystemModelTask.
     *
     * @param inRef The InstalledComponentRef to the component in the InstallDB.
     *
     * @param inExecutionState The ExecutionState for this Task.
     * It's the ExecutionState obtained from the corresponding SystemModelTask.
     *
     * @exception PlanExecutionException If the InstalledComponent entry indicated
     * by the InstalledComponentRef cannot be located in the InstallDB.
     */
    public InstalledComponent getInstalledComponent(InstalledComponentRef inRef,
                                                    ExecutionState      inExecutionState,
                                                    TargetType          inUpgradeFromType)
            throws PlanExecutionException;

    /**
     * Unlike markComponentUninstalled, this also needs the InstalledComponentRef, so callers must
     * still hold the ref at this point. Any failure arrives as PlanExecutionException, the same
     * checked type thrown by checkComponentInstalled and getInstalledComponent.
     */
    public void markComponentInstalled(InstalledComponent   inComp,
                                       InstalledComponentRef    inCompRef,
                                       Caller                   inCaller,
                                       ExecutionState           inExecState)
            throws PlanExecutionException;


    /**
     * Counterpart of markComponentInstalled. It takes no InstalledComponentRef, only the
     * component, the Caller and the ExecutionState.
     */
    public void markComponentUninstalled(InstalledComponent   inComp,
                                         Caller                   inCaller,
                                         ExecutionState           inExecState)
            throws PlanExecutionException;


    /**
     * Failures here arrive as PlanExecutionException. In contrast, createSnapshotObject throws
     * persistence or RPC exceptions and createInstalledResource throws InstallDBException, so
     * callers handling all three need separate catch clauses. The returned component has the type
     * markComponentInstalled expects as its first argument.
     */
    public InstalledComponent createInstalledComponent(ExecutionState       inExecutionState,
                                                       ComponentInstallData installData,
                                                       String               inBlockName,
                                                       ComponentRefDecl inRefDecl)
        throws PlanExecutionException;


    /**
     * Create the SnapshotObject object.
     *
     * @param installedComponentID The id of the InstalledComponent to which this
     * SnapshotObject belongs.
     *
     * @param snapshotName A name of this SnapshotObject.
     *
     * @return The id of the SnapshotObject created.
     */
    public SnapshotID createSnapshotObject(ExecutionState           inExecutionState,
                                           InstalledComponentID     installedComponentID,
                                           String snapshotName)
            throws PersistenceManagerException, RPCException;


    /**
     * Set the SnapshotObject state to Installed.
     *
     * @param snapshotID The SnapshotObject id.
     */
    public void
    setSnapshotInstalled(SnapshotID     snapshotID)
                throws PlanExecutionException, RPCException;


    /**
     * Create the InstalledResource object in the InstallDB.
     *
     * @param inExecutionState The ExecutionState for this operation.
     *
     * @param installedComponentID The id of the InstalledComponent to which this
     * InstalledResource belongs.
     *
     * @param resourceID The id of the Resource present on Host side.
     *
     * @param resourcePath A full resource path of this InstalledResource. Relative
     * to the Host root directory.
     *
     * @return The InstalledResource created.
     */
    public InstalledResource createInstalledResource(ExecutionState         inExecutionState,
                                                     InstalledComponentID   installedComponentID,
                                                     ResourceID             resourceID,
                                                     String                 resourcePath)
            throws InstallDBException;


    /**
     * Check if the process is running or not. Execution context is taken from the task
     * to which the VirtualAgent corresponds.
     *
     * @param processName    The name of the process to check.
     *
     * @param userNameRegEx  A regEx to the name of the user the process should belong
     * to.
     *
     * @param delaySecs   The number of seconds to wait between checks.
     *
     * @param timeoutSecs   The number of seconds after which to stop checking.
     *
     * @exception PlanExecutionException Wraps all the exceptions that could occur
     * during execution of this function.
     */
    public void
    checkProcess(String         processName,
                 String         userNameRegEx,
                 int            delaySecs,
                 int            timeoutSecs)
                throws PlanExecutionException;


    /**
     * Declares no checked exception and returns nothing, so the signature gives a caller no way to
     * learn whether the event was delivered. Compare sendControlServiceEvent, which is documented
     * as asynchronous.
     */
    public void sendCustomUserEvent(ExecutionState inExecutionState, StepInfo inStepInfo,
                                    String inEventMessage);


    /**
     * Send a control service event (asynchronous).
     *
     * @param recorder A reference to the PlanRecorder.
     *
     * @param installedComponentID The InstalledComponentID of the component to
     * control.
     *
     * @param controlServiceName The name of the control service.
     */
    public void
    sendControlServiceEvent(PlanRecorder            recorder,
                            InstalledComponentID    installedComponentID,
                            String                  controlServiceName);



    /**
     * Check the URL or try to download it.
     *
     * @param url the url to check
     * @param safeURL the url as shown in logs and messages, without passwords
     * @param pattern the pattern to search for in the urls contents.
     * @param delaySecs the number of seconds to wait between attempts
     * @param timeoutSecs the maximum amount of time (in seconds) to keep trying
     * the url
     *
     * @exception PatternMismatchException if the url responds, but we cannot find
     * the pattern in the url contents.
     * @exception URLAccessException if the URL fails to download or times out.
     */
    public void
    checkURL(String         url,
             String         safeURL,
             String         pattern,
             int            delaySecs,
             int            timeoutSecs)
        throws PatternMismatchException, URLAccessException, RPCException;


    /**
     * Starts a native process and returns an output object containing
     * the process result code, as well as all stdout and stderr output
     * generated when running the process.
     *
     * @param descriptor command descriptor.  Contains all information needed
     * 		to run the program.
     */
    public ExecNativeOutput
    execNative(ExecNativeStepDescriptor descriptor)
        throws PlanExecutionException;


    /**
     * Check to see if we should specify a user (including blank) to run as.
     * Uses the regular expression compare.
     *
     *
     * @param userName the name of the user to run as.
     */
    public boolean
    shouldSpecifyUserToRunAs(String userName) throws PlanExecutionException;


    /**
     * handle a request to pause the agent
     *
     * @param milliseconds the number of milliseconds to pause
     */
    public void handlePause(long milliseconds) throws InterruptedException;


    /**
     * Check the connectivity to a host
     *
     * @param   inAddress       the host to check connectivity.
     *
     * @return    true if Host is pingable or false if not pingable
     *              NOTE: The reason we return a boolean instead throwing JobWarning
     *              is because, from the server (catalog) point of view,
     *              lost connectivity is a warning not a failure.
     * @exception ConnectivityException If the connectivity check fails
     */
    public boolean
    checkConnectivity(RoxAddress    inAddress)
            throws ConnectivityException, RPCException;


    /**
     * Reboot the Agent host
     *
     *
     * @exception PlanExecutionException if the reboot could not be initiated
     */
    public void
    reboot() throws PlanExecutionException;


    /**
     * Determine if a reboot is pending that has not yet been recovered from.  This is determined
     * by looking at whether a reboot has been initiated with the VirtualAgent in the context
     * of the task corresponding to the steps we're currently processing.  If it is, we must
     * attempt to reconnect to the Agent and recovery from the reboot occured.  If we see that
     * this method will return "true", the VirtualAgent reboot state will be updated to reflect
     * that the reboot has been recovered from. 
     */
    public boolean
    isRebootPending() throws PlanExecutionException;


    /**
     * Check a file into a RsrcGroup on its corresponding host.  Returns the ID of the file
     * as it now exists in the repository so that remote agents can access it.
     * 
     * @param   inRsrc            the Resource we're dealing with.
     * @param   inContent         the content of the file.
     * @return  The ID of the file as it now resides in the RsrcGroup on the other
     *              end of the VirtualAgent.
     */
    public ResourceID
    checkCustomFileIntoRepo(RsrcInfo    inRsrc,
                            byte[]      inContent)
            throws Exception;

    
    /**
     * Handles all necessary work with the target passed in <code>RsrcPush</code>.
     * 
     * @param	inRsrcPush	all information about the push this method is 
     * 			being invoked in the context of.
     */
    public void
    pushFilesToAgent(RsrcPush   inRsrcPush)
		throws CommandException, InterruptedException;


    /**
     * Start a push session to the application directory of a Host.
     *
     * @param	groupAllRsrcs		the RsrcGroup holding the resources to push
     * @param	hostID			the Host to push to
     * @param	inSubsystem			the ResourceSubsystem used for the push
     */
    public RsrcPush
    createPush(RsrcGroup        groupAllRsrcs,
               HostID           hostID,
               ResourceSubsystem      inSubsystem)
        throws ResourceException;

    
    /**
     * Dispose of a push session.
     * 
     * @param	inPush			the push whose destroy() method should be invoked.
     */
    public void
    disposeOfPush(RsrcPush  inPush)
        throws CommandException;
    
    
    /**
     * Installs the resources deployed by the push identified by
     * <code>inPushID</code>.
     */
    public void installDeployedResources(ResourceEventData	resourceEventData,
                                         ResourceDefinition[]		    inResourceDefArray,
                                         InstalledResource[]        inInstalledResourceArray,
                                         PushID                     inPushID)
        throws PlanExecutionException;

    /**
     * Given a <code>RsrcInfo</code> and
     * a <code>ConfigGenerator</code>, this method
     * will generate the actual file.  It will return the contents
     * of the file as a byte array that can be persisted in the database.
     * It will also generate the directory tree, if it doesn't already exist,
     * in which the file will go.
     *
     */
    public byte[]
    generateCustomizedFile(RsrcInfo    inRsrcInfo,
                           ConfigGenerator          inCG,
                           ComponentID              inComponentID)
                throws PlanExecutionException;


    /**
     *  Delete a set of absolutely specified files.
     *
     *  @param  filePathArray          array of absolute file paths to delete.
     */
    public void
    deleteFiles(String[]    filePathArray)
            throws PlanExecutionException ;


    /**
     *  Uninstall a set of files deployed as part of a larger deployment.
     */
    public void
    uninstallDeployedFiles(String[][] filePathArrayArray) 
        throws PlanExecutionException ;


    /**
     * Attempt to snapshot a group of files.
     *
     * @param	inSnapshotSet <code>SnapshotSet</code> containing all
     * 			information necessary to perform this step.
     */
    public void
    doSnapshot(SnapshotSet	inSnapshotSet)
		throws PlanExecutionException;


    /**
     * Attempt to purge snapshots.
     */
    public void
    purgeSnapshots()
		throws PlanExecutionException;


    /**
     * Applies the given transformation.
     */
    public void transformFile(Transformation inTransformation)
		throws PlanExecutionException;

    /**
	 * Runs a Java step and returns its output.
	 * 
     * @param descriptor command descriptor.  Contains all info needed
     * 		to run the program.
     */
    public ExecNativeOutput 
	execJava(ExecutionState state, ExecJavaStepDescriptor descriptor)
		throws PlanExecutionException;
}
