/*
 * Base class for virtual agents that do plan-execution work against a target's physical host
 * through its RA address. The constructor takes subsystems from the Application, then
 * initRemoteInterfaces binds the target to the constructing thread and builds four RPC proxies for
 * that address. Reboot calls first refuse an RA address that is loopback or one of this machine's
 * own addresses, then hand off to the subclass hooks. Install-record operations go through the
 * install-DB context of the task held in the ExecutionState, and EllebexException is wrapped as
 * PlanExecutionException. The repository helpers read the first manifest entry of a resource,
 * either to run a config generator over it or to check in a customized copy with that entry's
 * permissions.
 */
package com.ellebex.rolloutexpress.executor.virtual;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.command.exceptions.ConnectivityException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.FileOperationsInterface;
import com.ellebex.rolloutexpress.command.rpcinterfaces.NativePlatformIntegrationInterface;
import com.ellebex.rolloutexpress.command.rpcinterfaces.SnapshotServices;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ToolsInterface;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.config.ConfigGenManager;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.executor.ComponentInstallData;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.HostData;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanExecutionPreflightWarning;
import com.ellebex.rolloutexpress.executor.PlanExecutorMessages;
import com.ellebex.rolloutexpress.executor.PlanRecorder;
import com.ellebex.rolloutexpress.executor.PlanSubsystem;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.executor.task.TaskExecutor;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.RsrcGroup;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.RsrcPush;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntryIterator;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.unicode.UnicodeInputStreamReader;
import com.ellebex.util.unicode.UnicodeOutputStreamWriter;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class VirtualAgentBase implements VirtualAgent,
                                                  PlanExecutorMessages{
    
    /**
     * Holds the current target per thread, so each thread sees only the target it last passed to
     * setTarget. A thread that never called setTarget gets null from getTarget, and then
     * getTargetID and getInstalledComponent fail.
     */
    private ThreadLocal mTargetLocal = new ThreadLocal();

    protected Application mApp;
    protected InstallDBManager mInstallDB;
    protected PlanSubsystem mPlanSubsystem;
    protected ResourceSubsystem mRsrcMgr;
    protected NotificationManager mNotificationMgr;
    protected ConfigGenManager mConfigGenMgr;
    protected HostData mHostData;
    protected NativePlatformIntegrationInterface mNativeInterface;
    protected ToolsInterface mToolsInterface;
    protected FileOperationsInterface mFileOpsInterface;
    protected SnapshotServices mSnapshotServices;
    /**
     * Set in initRemoteInterfaces. It is both the endpoint of the four RPC proxies and the address
     * that assertTargetNotSelf compares against local addresses.
     */
    protected RoxAddress mHostRAAddress;

	
	/**
	 * Constructor.  Creates remote interfaces and sets up aliases.
	 */
	public VirtualAgentBase(Application inApp, HostData inHostData,
                            Target inTarget, BagID inCurrentBagID)
         throws VirtualAgentCreationException
    {
        // Every EllebexException is logged with the host name and rethrown as
        // VirtualAgentCreationException, so callers see one creation failure type.
        try{
            // The subsystem fields must be assigned before initRemoteInterfaces, because that
            // method calls mApp.getRPCInterface.
            mApp = inApp;
            mRsrcMgr = inApp.getResourceSubsystem();
            mNotificationMgr = inApp.getNotificationManager();
            mConfigGenMgr = inApp.getConfigGenSubsystem();
			mInstallDB = inApp.getInstallDBSubsystem();
            mPlanSubsystem = inApp.getPlanSubsystem();
            mHostData = inHostData;
            
            // This call is protected and overridable, so a subclass override runs while the
            // subclass's own fields are still uninitialized. It also binds inTarget only to the
            // thread running the constructor.
            initRemoteInterfaces(inTarget, inCurrentBagID);
        }catch(EllebexException ex){
            if(Logger.isErrorEnabled(this)){
                String message =
                    ROXMessageManager.messageAsString("pe.ERR_CREATE_VIRTUAL_AGENT",
                                                      new Object[]{inHostData.getHostName()});
                Logger.error(message, ex, this);
            }
            // The original exception stays attached as the cause, and the host name is passed as
            // the message argument.
            throw new VirtualAgentCreationException(ex, inHostData.getHostName());
        }
    }
    

    /**
     * Does nothing here; subclasses that hold resources can override it.
     */
    public void cleanup(){
        // noop
    }

    protected void initRemoteInterfaces(Target inTarget, BagID inCurrentBagID)
        throws EllebexException
    {
        setTarget(inTarget);
        // All four proxies below use this one address, so every remote call from this agent goes
        // to the target's physical host.
        mHostRAAddress = inTarget.getPhysicalHost().getRARoxAddress();
        mNativeInterface = (NativePlatformIntegrationInterface)mApp.getRPCInterface(mHostRAAddress,
                                                                                    NativePlatformIntegrationInterface.class);
        mToolsInterface = (ToolsInterface)mApp.getRPCInterface(mHostRAAddress,
                                                               ToolsInterface.class);
        mFileOpsInterface = (FileOperationsInterface)mApp.getRPCInterface(mHostRAAddress,
                                                                          FileOperationsInterface.class);
        mSnapshotServices = (SnapshotServices)mApp.getRPCInterface(mHostRAAddress,
                                                                   SnapshotServices.class);
    }

    private void assertTargetNotSelf() throws PlanExecutionException{
        // The address is compared as a packed int, with the first octet in the high byte, which
        // matches how the loop below packs local addresses.
        int targetIP = mHostRAAddress.getIPAddress();
        // 127.0.0.1
        if(targetIP == (127 << 24) + (0 << 16) + (0 << 8) + 1){
            throw new PlanExecutionException("pe.ERR_RA_ON_MS");
        }
        
        int ip;
        InetAddress[] localAddrs;
        try {
            // Resolves every address bound to this machine's host name, so a target reached by any
            // local interface is rejected, not only loopback.
            localAddrs =
                InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
            for(int i = 0; i < localAddrs.length; i++) {
                byte[] addr_bytes = localAddrs[i].getAddress();
                ip = ((addr_bytes[0] & 0xFF) << 24) +
                     ((addr_bytes[1] & 0xFF) << 16) +
                     ((addr_bytes[2] & 0xFF) << 8) +
                      (addr_bytes[3] & 0xFF);
                if(targetIP == ip){
                    throw new PlanExecutionException("pe.ERR_RA_ON_MS");
                }
            }
        } catch (UnknownHostException ex) {
            if(Logger.isErrorEnabled(this)){
                Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"),
                             ex, this);
            }
            // A failure to resolve the local host is logged and reported as an error under the
            // pe.ERR_REBOOT key. This happens for both reboot and isRebootPending.
            throw new PlanExecutionException("pe.ERR_REBOOT", ex);
        }
    }

    /**
     * Subclass hook; reboot only calls it after the self-check passes.
     */
    protected abstract void doReboot() throws PlanExecutionException;
    public void reboot() throws PlanExecutionException{
        // The check must come first. It throws before doReboot runs whenever the target address is
        // this machine.
        assertTargetNotSelf();
        doReboot();
    }

    protected abstract boolean doIsRebootPending() throws PlanExecutionException;
    public boolean isRebootPending() throws PlanExecutionException{
        // The same self-check guards the pending-reboot query, so that query fails for a local
        // target too.
        assertTargetNotSelf();
        return doIsRebootPending();
    }

    
    /**
     * @see VirtualAgent#checkConnectivity */
    public boolean checkConnectivity(RoxAddress inTargetAddr)
        throws ConnectivityException, RPCException {
        // The check runs on the target host's tools proxy, so connectivity is tested from that
        // host to inTargetAddr, not from this machine.
        return mToolsInterface.checkConnectivity(inTargetAddr);
    }


    /**
     * Does nothing in the base implementation.
     */
    public void sendCustomUserEvent(ExecutionState inState,
                                    StepInfo inStepInfo,
                                    String inMessage){
    }

    /**
     * Also a no-op in the base class, like sendCustomUserEvent.
     */
    public void sendControlServiceEvent(PlanRecorder inRecorder,
                                              InstalledComponentID inInstalledCompID,
                                              String inControlServiceName){
    }

    
    /**
     * @see VirtualAgent#checkComponentInstalled */
    public boolean checkComponentInstalled(InstalledComponentRef inCompRef,
                                           ExecutionState inState,
                                           TargetType inType)
        throws PlanExecutionPreflightWarning,
               PlanExecutionException {

        // Returns true exactly when the lookup returns a non-null record. Lookup failures
        // propagate as exceptions; they are not reported as false.
        InstalledComponent theComp = getInstalledComponent(inCompRef, inState,
                                                           inType);
        return (theComp != null);
    }

    /**
	 * @see VirtualAgent#markComponentInstalled
	 */
	public void markComponentInstalled(InstalledComponent inInstalledComponent,
                                       InstalledComponentRef inInstalledCompRef,
									   Caller inCaller,
									   ExecutionState inState)
		 throws PlanExecutionException {
		// The install record goes through the task's install-DB context, not mInstallDB. Any
		// EllebexException is wrapped as a PlanExecutionException.
		InstallDBContext theContext =
			inState.getTaskInfo().getInstallDBContext();
        // The planned-targeted context and caller from the state are recorded with the install,
        // and mNotificationMgr is passed along for notifications.
        try {
            theContext.installComponent(inInstalledComponent,
                                        inState.getCurrPlanTargetedCtx(),
                                        inCaller,
                                        mNotificationMgr);
        } catch (EllebexException e) {
            throw new PlanExecutionException(e);
        }
	}


    /**
	 * @see VirtualAgent#markComponentUninstalled
	 */
	public void markComponentUninstalled(InstalledComponent inInstalledComponent,
										 Caller inCaller,
										 ExecutionState inState)
		throws PlanExecutionException {
		// Mirrors markComponentInstalled: the uninstall goes through the task's context, and
		// EllebexException becomes PlanExecutionException.
		InstallDBContext theContext =
			inState.getTaskInfo().getInstallDBContext();
        try {
            theContext.uninstallComponent(inInstalledComponent,
                                          inState.getCurrPlanTargetedCtx(),
                                          inCaller,
                                          mNotificationMgr);
        } catch (EllebexException e) {
            throw new PlanExecutionException(e);
        }
	}

    
    /**
     * Final. It uses the calling thread's target, so that thread must have a target set.
     */
    public final TargetID getTargetID(){
        return getTarget().getID();
    }


    public final RoxAddress getHostRAAddress(){
        return mHostRAAddress;
    }


    /**
     * @return the Target on which this VirtualAgent is performing
     * work.
     */
    public Target getTarget(){
        // The cast is needed because the ThreadLocal is raw. The value is null on threads that
        // have not called setTarget.
        return (Target)mTargetLocal.get();
    }
    

    /**
     * Sets the target of this virtual agent.
     * @param inTarget the new target.
     */
    public void setTarget(Target inTarget){
        if(Logger.isDebugEnabled(this)){
            Logger.debug("Resetting target to new " + inTarget, this);
        }
        // Replaces the target only for the calling thread; other threads using this agent keep
        // theirs.
        mTargetLocal.set(inTarget);
    }


    /**
     * @return HostData instance corresponding to this agent.
     */
    public final HostData getHostData(){
        return mHostData;
    }


    /**
     * Helper method that checks customized data into the repository
     * as a config file, using the permissions of the first entry of
     * the given resource.  This is most commonly used to cope with
     * resources that need to be customized, such as files containing
     * generated tags.
     * @param inRsrcInfo a ResourceInfo decribing the file to check in.
     * @param inData data to use as the contents of the file.
     * @return the ResourceID of the file that was checked into the
     * repository.
     */
    public ResourceID checkCustomFileIntoRepo(final RsrcInfo inRsrcInfo,
                                              byte[] inData)
        throws Exception {
        InputStream instream = null;
        
        try{
            instream = new ByteArrayInputStream(inData);
            // The anonymous class below can capture only a final local, and instream cannot be
            // final because it is assigned inside the try, so this final copy is what the class
            // reads.
            final InputStream theStreamToUse = instream;
                
            final ResourceSpec template = inRsrcInfo.getResourceSpec();
            // The custom spec is derived from the resource's own spec and ID, and the check-in
            // below is done under that spec.
            final ResourceSpec customSpec =
                template.makeCustomSpec(inRsrcInfo.getResourceID());
            // The ResourceID that innerAccess returns is passed back through access(), which is
            // why this cast is needed.
            return (ResourceID)new ResourceAccessor(mRsrcMgr){
                public Object innerAccess()
                     throws ResourceException{
                    RsrcManifest theManifest =
                        getManifest(inRsrcInfo.getResourceID(), null);
                    ResourceEntryIterator theIter =
                        theManifest.getEntryIterator();
                    // Only the first entry is used, and only for its permissions. The content
                    // comes from inData.
                    if(theIter.hasNext()){
                        ResourceEntry theEntry = theIter.next();
                        try{
                            RsrcInfo info =
                                VirtualAgentBase.this.mRsrcMgr.checkInStreamAsConfig(theStreamToUse,
                                                               customSpec,
                                                               "customized config file",
                                                               theEntry.getPerms(),
                                                               null);
                            return info.getResourceID();
                        }catch(RPCException ex){
                            // Remote failures are rethrown as ResourceException, so innerAccess
                            // needs to declare only that type.
                            throw new ResourceException(ex);
                        }
                    }
                    // Reached only when the manifest has no entries. The error names the custom
                    // spec.
                    throw
                        new ResourceException("pe.NO_ENTRY_FOR_RESOURCE",
                                              new String[]{customSpec.getName()});
                }
            }.access();
        }finally{
            // Closed in finally, so the stream is released whether the check-in succeeds or
            // throws.
            if(instream != null){
                instream.close();
            }
        }
    }
    
	    /**
	     * @see VirtualAgent#createPush
	     */
	    public RsrcPush createPush(RsrcGroup inGroup,
	                               HostID inHostID,
	                               ResourceSubsystem inRsrcMgr)
	     throws ResourceException
	    {
	        // The last argument is true when the current run level counts as a preflight level
	        // according to TaskExecutor.
	        return new RsrcPush(inGroup,
	                            inHostID,
	                            inRsrcMgr,
	                            TaskExecutor.isPreflightRunLevel(getRunLevel()));
	    }
	
	    
	    /**
	     * @see VirtualAgent#pushFilesToAgent
	     */
	    public void pushFilesToAgent(RsrcPush inPush)
	     throws CommandException, InterruptedException
	    {
            // The push is started immediately with the flag set to true; the outcome shows only as
            // CommandException or InterruptedException.
            inPush.activateNow(true);
	    }
	
	    
	    /**
	     * @see VirtualAgent#disposeOfPush
	     */
	    public void disposeOfPush(RsrcPush inPush)
	     throws CommandException
	    {
	        // Releases the push; call it once the push from createPush is no longer needed.
	        inPush.dispose();
	    }

	
	/**
	 * Generates a customized (generated resource tags substituted)
	 * version of a file.
	 */
	public byte[] generateCustomizedFile(final RsrcInfo inRsrcInfo,
                                         final ConfigGenerator inGenerator,
                                         final ComponentID inCompID)
	                                     throws PlanExecutionException{
		// Final so the anonymous accessor can write into it. Its bytes are the method's result
		// once access() returns.
		final ByteArrayOutputStream ostream = new ByteArrayOutputStream();

        try{
            new ResourceAccessor(mRsrcMgr){
                public Object innerAccess() throws ResourceException{
                    RsrcManifest theManifest =
                        getManifest(inRsrcInfo.getResourceID(), null);
                    ResourceEntryIterator theIter =
                        theManifest.getEntryIterator();
                    // Only the first manifest entry is customized; any further entries are
                    // ignored.
                    ResourceEntry theEntry = theIter.next();
                    InputStream istream = theManifest.getInputStream(theEntry);
                    try{
                        UnicodeInputStreamReader reader =
                            new UnicodeInputStreamReader(istream);
                        // The writer is built with the reader as an argument, so the output stream
                        // writer is configured from the same reader whose content is being
                        // generated.
                        BufferedWriter writer =
                            new BufferedWriter(new UnicodeOutputStreamWriter(ostream,
                                                                             reader));
						inGenerator.generate(reader, writer);
						// Flushing is required; without it, buffered output would never reach
						// ostream and toByteArray would return partial content.
						writer.flush();
                    }catch(IOException ex){
                        String rsrcName =
                            inRsrcInfo.getResourceSpec().getName();
                        if(Logger.isErrorEnabled(this)){
                            String message =
                                ROXMessageManager.messageAsString("pe.ERR_CUSTOMIZING_FILE",
                                                                  new Object[]
                                                                  {rsrcName,
                                                                   VirtualAgentBase.this.mHostData.getHostName()});
                            Logger.error(message, ex, this);
                        }
                        // The IOException is logged with the resource and host names, then wrapped
                        // twice, first as PlanExecutionException and then as ResourceException, to
                        // leave innerAccess.
                        throw new ResourceException(new PlanExecutionException("pe.ERR_CG_HOST",
                                                                               ex,
                                                                               new Object[]
                                                                               {rsrcName,
                                                                                VirtualAgentBase.this.mHostData.getHostName()}));
                    }catch(EllebexException ex){
                        throw new ResourceException(ex);
					}finally{
						try{
							// Closing the input always happens. A failure to close is ignored, so
							// it cannot mask a generation error or a success.
							istream.close();
						}catch(IOException ex){
                            // ignore
                        }
                    }
                    // The return value is not used. The result is read from ostream after access()
                    // completes.
                    return null;
                }
            }.access();
        }catch(ResourceException ex){
            // Every failure inside the accessor reaches the caller as a PlanExecutionException.
            throw new PlanExecutionException(ex);
        }

        return ostream.toByteArray();
	}


    /**
     * @see VirtualAgent#createInstalledComponent */
    public final InstalledComponent
        createInstalledComponent(ExecutionState inState,
                                 ComponentInstallData inCID,
                                 String inBlockName,
                                 ComponentRefDecl inCompDecl)
         throws PlanExecutionException{
        InstalledComponent ic = null;
        InstallDBContext ctx = inState.getTaskInfo().getInstallDBContext();
        try{
            InstalledComponent parentIC = inState.getCurrInstalledComponent();
            // A nested record is created only when all three hold: there is an installed component
            // for the current state, a declaration is given, and its mode is NESTED. For example,
            // with a null parentIC, a NESTED declaration still falls through to the top-level
            // branch.
            if((parentIC != null) &&
               (inCompDecl != null) &&
               inCompDecl.getInstallMode().equals(InstallMode.NESTED)){

                if(Logger.isDebugEnabled(this)){
                    Logger.debug("creating nested installComponent: " +
                                 inCompDecl.getName(), this);
                }
                // The nested form also takes the parent record and the declaration name, so the
                // new record is linked under parentIC.
                ic = ctx.createInstalledComponent(inCID.getComponent().getID(),
                                                  inCID.getInstallPath(),
                                                  parentIC,
                                                  inCompDecl.getName(),
                                                  getTargetID(),
                                                  inCID.getGeneratedVarSettingsID(),
                                                  inState.getTaskID(),
                                                  inState.getCompiledSubplan().getSubplanPlanID(),
                                                  inBlockName,
                                                  inState.getCurrPlanTargetedCtx(),
                                                  inState.getCaller());
                
            }
            else{
                if(Logger.isDebugEnabled(this)){
                    Logger.debug("Creating top-level iComp: " +
                                 inCID.getComponent().getName(), this);
                }
                // The top-level form takes the same arguments except the parent and declaration
                // name. In both forms the target ID comes from the calling thread's target.
                ic = ctx.createInstalledComponent(inCID.getComponent().getID(),
                                             inCID.getInstallPath(),
                                             getTargetID(),
                                             inCID.getGeneratedVarSettingsID(),
                                             inState.getTaskID(),
                                             inState.getCompiledSubplan().getSubplanPlanID(),
                                             inBlockName,
                                             inState.getCurrPlanTargetedCtx(),
                                             inState.getCaller());
            }
        }catch(EllebexException ex){
            throw new PlanExecutionException(ex);
        }
        return ic;
    }
    
            

	/**
	 * @see VirtualAgent#getInstalledComponent
	 */
	public InstalledComponent getInstalledComponent(InstalledComponentRef inComponentRef,
													ExecutionState inState,
													TargetType inLookupType)
		 throws PlanExecutionException{
	
		if(Logger.isDebugEnabled(this)){
			Logger.debug("Looking up component for: " +
						 inComponentRef.toString(), this);
		}

        InstalledComponent theInstalledComponent = null;
        try{
		
            InstallDBContext theContext =
                inState.getTaskInfo().getInstallDBContext();
            
            // The host ID is taken from the calling thread's target for the given lookup type, so
            // the same reference can resolve against different hosts depending on inLookupType.
            theInstalledComponent = theContext.getInstalledComponent(getTarget().getHostID(inLookupType),
                                                                     inComponentRef,
                                                                     inLookupType);
			
            // A found record returns at once, so the debug log below only ever reports a null
            // result.
            if (theInstalledComponent != null){
                return theInstalledComponent;
            }
        }catch(EllebexException ex){
            throw new PlanExecutionException(ex);
        }
		
		if(Logger.isDebugEnabled(this)){
			Logger.debug("installed component lookup returned Results: " +
						 theInstalledComponent, this);
		}

		return theInstalledComponent;
		
	}

    
}
