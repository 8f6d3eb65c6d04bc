package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.config.PersistentVariableSettingsTable;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.executor.ComponentInstallData;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.MultiStepExecutor;
import com.ellebex.rolloutexpress.executor.PETransaction;
import com.ellebex.rolloutexpress.executor.PlanExecutionDeploymentWarning;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.resource.DeploymentScope;
import com.ellebex.rolloutexpress.resource.exception.ResourceCallbackException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Comparator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlock;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.OverrideRepoComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.ReturnStep;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;

/**
 * Implements the behavior of the ExecutionStepInstall step.
 */
public class InstallTaskExecutor extends RetargetingTaskExecutorBase {
    // string form of the block name for this install.
    private String mBlockName;

    // string form of the name of the component to be installed from
    // the repository.  just used in the toString().
    private String mCompName;

    // if true, this install was explicitly requested from a plan step of
    // the same name.
    private boolean mfPlanInitiated;

    // true if the install target was internal, i.e. not to be actually installed but
    // used as a placeholder for the parent/container of a nested component. 
    private boolean mfInternalTarget;

    /**
     * Setup the data needed to execute...
     */
    public InstallTaskExecutor(Application inApp, InstallStep inStep) {
        super(inApp, inStep);

        mBlockName = inStep.getBlockName();
        mCompName = inStep.getTargeter().toString();
        // Only an OverrideRepoComponentTargeter marks the install as plan-initiated; updateCID
        // then reuses the CID already held in the state instead of building a new one.
        mfPlanInitiated =
            (inStep.getTargeter() instanceof OverrideRepoComponentTargeter);
        // Set to true only in getRepoComponentTargets, when a single (non-bulk, non-override)
        // targeter reports an internal target.
        mfInternalTarget = false;
    }

    /**
     * Return the InstalledComponentTargeter used by this step, if there is
     * one.
     *
     * @param inStep an ExecStep, which is expected to be an InstallStep.
     *
     * @return null always, since the RepoComponentTargeter is used.
     */
    protected InstalledComponentTargeter getInstalledCompTargeter(
        ExecStep inStep) {
        // This executor targets through repository components, so it has no installed-component
        // targeter.
        return null;
    }

    /**
     *  Return the RepoTargeter used by this step
     * 
     * @param inGeneratedStep an ExecStep, which is expected to be an InstallStep.
     * @param inState execution state needed, if there are specified hosts in the
     *        targeter that need to be converted to a real component.
     */
    protected RepoTarget[] getRepoComponentTargets(ExecStep inGeneratedStep, ExecutionState inState)
        throws RPCException, PlanExecutionException {
        // The step must be an InstallStep; any other ExecStep fails this cast with a
        // ClassCastException.
        InstallStep theStep = (InstallStep) inGeneratedStep;
        RepoComponentTargeter targeter = theStep.getTargeter();

        if (Logger.isDebugEnabled(this))
            Logger.debug( (new StringBuffer("setting up to perform multiple retargets on "))
                .append(targeter).append(" for step ").append(inGeneratedStep).toString(), this);

        RepoTarget[] theTargets = new RepoTarget[0];
        
        try {
            // An InstallSystemServiceStep supplies its own caller; every other step uses the
            // caller held in the execution state.
            Caller theCaller = getCaller(theStep, inState);
            // A plan-initiated install yields exactly one target, resolved against the component
            // recorded in the state's plan-initiated CID for this step.
            if (targeter instanceof OverrideRepoComponentTargeter) {
                OverrideRepoComponentTargeter overrideTargeter = (OverrideRepoComponentTargeter) targeter;
                theTargets = new RepoTarget[] { overrideTargeter.getRepoTarget(inState.getCurrPlanTargetedCtx(),
                                                                               theCaller,
                                                                               inState.getTaskInfo().getInstallDBContext(),
                                                                               inState.getCurrPlanInitiatedInstallStepCID((InstallStep) inGeneratedStep).getComponent()) };
            } else if (targeter.isBulkTargeter()){
                // A bulk targeter supplies all of its targets in one call and is resolved with the
                // state's caller, not the step-specific caller.
                theTargets = targeter.getAllRepoTargets(inState.getCurrPlanTargetedCtx(),
                                                                         inState.getCaller(),
                                                                         inState.getTaskInfo().getInstallDBContext());
                
            } else {
                // The internal flag must be recorded here, because updateCID and
                // doRetargetedAction read it later to skip host checks and reuse the current
                // installed component.
                if (targeter.isInternalTarget()) {
                    mfInternalTarget = true;
                }
                theTargets = new RepoTarget[] { targeter.getRepoTarget(inState.getCurrPlanTargetedCtx(),
                                                                       theCaller, 
                                                                       inState.getTaskInfo().getInstallDBContext()) };
            }
        } catch (ConfigGenException ex) {
            // Both checked exceptions are wrapped so that callers only see the declared
            // PlanExecutionException and RPCException.
            throw new PlanExecutionException(ex);
        } catch (PersistenceManagerException ex) {
            throw new PlanExecutionException(ex);
        }
        
        return theTargets;
    }
    /**
     * Perform the action for this step: install the target component by
     * running the steps of its resolved install block.
     *
     * @param inState a state object that represents the (present
     * state) of the executor.
     */
    protected void doRetargetedAction(RepoTarget inTarget,
                                      VirtualAgent inVirtualAgent,
                                      ExecutionState inState,
                                      ExecStep inStep,
                                      StepInfo inCurrentStep)
        throws PlanExecutionException, InterruptedException, RPCException {

        InstallStep stepToUse = (InstallStep) inStep;
        
        Component theComponent = inTarget.getActualComponent();
        
        if (Logger.isDebugEnabled(this))
            Logger.debug( (new StringBuffer("Beginning of install of comp: "))
                         .append(theComponent.getName()).append(" using block ")
                         .append(mBlockName)
                         .toString(),
                         this);

        // resolve the named block
        NamedBlock installBlock = theComponent.resolveInstallBlock(mBlockName, inTarget.getCallSpec());

        // A step that assigns the install result to a variable needs a block that returns a value;
        // this fails before anything is created or run on the host.
        if ((stepToUse.getAssignTo() != null) && (installBlock != null) && (!installBlock.getReturns())) {
            throw new PlanExecutionException(
                new ROXMessage("pe.ERR_INSTALL_DOES_NOT_RETURN_VALUE",
                               mBlockName, theComponent.getName()));
        }
        
        // The physical host is used for the platform check and the deployment scope; the
        // limit-to-host-set check below uses the current host instead.
        Host thePhysicalHost = inVirtualAgent.getTarget().getPhysicalHost();
        
        // Internal targets are placeholders for the parent of a nested component, so neither
        // host-set check applies to them.
        if (!mfInternalTarget) {
            verifyComponentsLimitToHostSet(inVirtualAgent.getTarget().getCurrentHost(),
                                           theComponent);
            verifyComponentCanBeInstalledOnHost(theComponent, thePhysicalHost);
        }
        
        ComponentRefDecl theDecl = inTarget.getTargetingCompRef();
        
        // update or reuse component install data
        ComponentInstallData theCID = updateCID(inState, theDecl, theComponent, (InstallStep) inStep);
        InstalledComponent theInstalledComp = null;
        InstalledComponent previouslyInstalledComp = null; 
        RemoveSnapshotStep[] removeSnapshotData = null; 
              
        if (!mfInternalTarget) {
            // look for already installed component of the same path that may be being replaced
            // in the case of an top-level component
            if (theDecl == null || InstallMode.TOPLEVEL.equals(theDecl.getInstallMode())) {
                // The lookup ref has no version or comparator, so it matches a previous
                // installation by path, name and install path only.
                InstalledComponentRef compRef = new InstalledComponentRef(theComponent.getPath(), theComponent.getName(),
                                                                      null, null, false, theCID.getInstallPath(), false);
                previouslyInstalledComp = inVirtualAgent.getInstalledComponent(compRef , inState, TargetType.CURRENT);
            }
            verifyCompTarget(previouslyInstalledComp, inVirtualAgent, "pe.ERR_COMP_INST_DIFF_TARGET");
            // Snapshot data is gathered before the new installed component is created, so it
            // describes the installation being replaced.
            removeSnapshotData = collectRemoveSnapshotData(inState, this, previouslyInstalledComp);
            
            // The installed component is created before any install step runs, so that a failure
            // can be recorded against it in handleFailedInstall.
            theInstalledComp = inVirtualAgent.createInstalledComponent(inState, theCID, mBlockName, theDecl);
        } else {
            // An internal target installs into the current context and reuses its installed
            // component instead of creating one.
            theInstalledComp = inState.getCurrInstalledComponent();
        }
        
        // The finally block below relies on these two flags: it pops the CID only if it was
        // pushed, and records a failure whenever the success flag is still false.
        boolean fInstallSucceeded = false; //assume we didn't succeed
        boolean pushedCID = false; //assume we didn't push a CID
        try {
            if (installBlock == null) {
                throw new PlanExecutionException(
                    new ROXMessage("pe.NAMED_BLOCK_DNE",
                                   mBlockName,
                                   ExecStep.getStepTypeStringRepresentation(getStepType()),
                                   theComponent.getName()));
            } else {
                ExecStep[] installSteps = installBlock.getExecSteps();
                Caller nextCaller = inTarget.getCallerForMember(installBlock, theInstalledComp);
                
                ConfigGenerator newCG = createCG(theCID.getConfigManager(),
                                                 ((InstallStep) inStep).getArgs(),
                                                 installBlock, nextCaller);

                // The password-safe generator is built only when the state has one; otherwise null
                // is passed on to the deployment steps.
                ConfigGenerator passwdSafeCG = null;

                if (inState.getCurrPasswdSafeConfigGenerator() != null) {
                    passwdSafeCG = createCG(theCID.getPassSafeConfigManager(),
                                            ((InstallStep) generateStepPasswdSafe(inState)).getArgs(),
                                            installBlock, nextCaller);
                }
                
                // The CID is pushed only after both generators are built, so a failure in createCG
                // leaves the state's CID stack untouched.
                inState.pushCID(theCID);
                pushedCID = true;              
                
                ReturnStep returnStep =
                    doDeploymentSteps(inVirtualAgent, theInstalledComp, inState, thePhysicalHost,
                                      theComponent, inCurrentStep, installSteps,
                                      newCG, passwdSafeCG, nextCaller);
            
                processReturnStep(stepToUse, returnStep, inState);
                fInstallSucceeded = true;
            }
        } finally {
            if (pushedCID) {             
                // This pop matches the push above; popping without a push would remove another
                // step's CID.
                inState.popCID();
            }
            // Any exception thrown in the try block, including one from processReturnStep, leads
            // here; the original exception still propagates afterwards.
            if (!fInstallSucceeded){
                // If handleFailedInstall throws, its exception replaces the one that caused the
                // failure.
                handleFailedInstall(theInstalledComp, theComponent, inState);
            }
       }
        
        if (!mfInternalTarget) {
            // Reached only when the install succeeded. The recorded ref pins the exact installed
            // version with an EQUAL comparator.
            inVirtualAgent.markComponentInstalled(theInstalledComp, 
                    new InstalledComponentRef(theComponent.getPath(), theComponent.getName(), 
                         theComponent.getVersionNumber().getAsString(), Comparator.EQUAL, 
                         false, theCID.getInstallPath(), false), getCaller((InstallStep) inStep, inState), inState);

            // remove snapshot of the component using the removeSnapshotData, 
            // gathered earlier in the step.
            try {
                // Snapshot removal needs a persisted previous installation and the data collected
                // for it before the install.
                if ((previouslyInstalledComp != null) && (previouslyInstalledComp.getID() != null) &&
                    (removeSnapshotData != null)) {
                    removeSnapshot(inCurrentStep, inState, 0, inVirtualAgent, previouslyInstalledComp, removeSnapshotData);
                }
            } catch (PersistenceManagerException pme) {
                // The new component is already marked installed at this point, so a failed
                // snapshot removal is raised as a deployment warning.
                throw new PlanExecutionDeploymentWarning(new ROXMessage("pe.ERR_REMOVE_SNAPSHOT"), pme);
            }
        }
    }

    /**
     * This displays the step->string for the executor.
     * @return a string representation of this class.
     */
    public String toString() {
        // The message uses the targeter's string form and the block name captured in the
        // constructor.
        ROXMessage msg = new ROXMessage("pe.step.INSTALL_BUILD",
                                        mCompName,
                                        mBlockName);
        return msg.toString();
    }

    /**
     * Create a ConfigGenerator for this step execution based on what has
     * been passed in.
     *
     * @param inCurCM the ComponentConfigManager for the component where the 
     * (overridden) block is to be installed.
     * @param inArgs the block arguments to the install block call passed in
     * from the InstallStep.
     * @param inBlock the NamedBlock that is the target of this step.
     * @param caller the caller of this step's NamedBlock
     *
     * @return a ConfiggGenerator that is valid to use for this step.
     *
     * @throws PlanExecutionException if anything goes wrong...
     */
    private ConfigGenerator createCG(ComponentConfigManager inCurCM,
                                       VariableSettingsSource inArgs,
                                       NamedBlock inBlock,
                                       Caller caller)
        throws PlanExecutionException {

        try {
            // ConfigGenException is wrapped so that callers handle only PlanExecutionException.
            return createBlockCallerCG(inCurCM, inBlock, inArgs, caller);
        } catch (ConfigGenException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    // setup the configmanager and path for the install for the
    // generated basestep, which actually ends up being updated in
    // place.  The CG should be initialized prior to this step.  If
    // the state already has the correct CID store, then the old value
    // will be reused.
    private ComponentInstallData updateCID(ExecutionState inState,
                                           ComponentRefDecl inDecl,
                                           Component inComp,
                                           InstallStep inStep)
        throws PlanExecutionException {
        // for a plan-initiated install the component data has already
        // been put in place, so reuse it.
        ComponentInstallData theCID = (mfPlanInitiated ?
                                       inState.getCurrPlanInitiatedInstallStepCID(inStep) :
                                       new ComponentInstallData(inComp, null));

        try {
        // save the CG in the CID.
            ConfigGenerator theCG =  inState.getTopLevelSessionConfigGen();
        
            ConfigGenerator passSafeCG = inState.getTopLevelPassSafeSessionConfigGen();
        
            // The normal and password-safe generators are both narrowed to the same targeted
            // context and install DB context, so the two config managers built below resolve
            // against the same scope.
            theCG = theCG.newTargetScope(inState.getCurrPlanTargetedCtx(),
                                         inState.getTaskInfo().getInstallDBContext());

            passSafeCG = passSafeCG.newTargetScope(inState.getCurrPlanTargetedCtx(),
                                                   inState.getTaskInfo().getInstallDBContext());
        
            // The host lookup runs only for debug output and has no effect on the result.
            if (Logger.isDebugEnabled(this)) {
                Host tHost = inState.getCurrPlanTargetedCtx().getTargetHost();
                Logger.debug( (new StringBuffer("targetHost "))
                              .append(tHost.getName())
                              .append(" vars are ")
                              .append(Util.getStringFromArray(inState.getCurrPlanTargetedCtx().getTargetHost().getVarNames(),",")).toString(), this);
            }
            ComponentConfigManager configMgr;
            ComponentConfigManager passSafeConfigMgr;
          
            // A plan-initiated install keeps the generated settings ID already stored in its CID,
            // so both managers share those settings.
            if (mfPlanInitiated) {
                // save a new CM if not already saved.
                configMgr = theCG.newComponentManager(inComp, 
                                                      theCID.getGeneratedVarSettingsID());
                passSafeConfigMgr = passSafeCG.newComponentManager(inComp,
                                                                   theCID.getGeneratedVarSettingsID());                                      
            } else if (mfInternalTarget) {

                //for an internal target we install into the same context as current
                // need to create a new CM to pick up the new host context
                GeneratedVariableSettingsID gvsID = 
                  inState.getCurrInstalledComponent().getVariableSettingsID();
                
                configMgr = theCG.newComponentManager(gvsID);
                passSafeConfigMgr = passSafeCG.newComponentManager(gvsID);

            } else {
                // The parent installed component whose config manager will be used to resolve 
                //   override args is referred to here as the "parent component".  
                //   The parent component may be a top-level component or a nested one,
                //   depending on whether the install replaces a component or nested component(s).
                if (Logger.isDebugEnabled(this))
                    Logger.debug("Adding override vars " + Util.getStringFromArray(inDecl.getOverrideArgs().getVarNames(),",") + 
                                 " for nested comp " + inDecl.getName(), this);

                // The current installed component is the parent whose configuration resolves the
                // override args of the reference declaration.
                InstalledComponent parentInstComp = inState.getCurrInstalledComponent();

                // The ConfigManager of the parent that is used to resolve override args
                ComponentConfigManager parentCM = inState.getConfigGenMgr().getConfigGenerator()
                                     .newComponentManager( parentInstComp.getVariableSettingsID());

                // resolve the override args against the parent config
                VariableSettingsSource args =
                    inDecl.resolveOverrideArgs(parentCM);
        
                // If Install with replace then args are supplied to the top 
                //  level component being replaced
                InstalledComponentID parentInstCompID = null;  
                
                String refName = null;  

                // Only NESTED mode passes the parent's ID and the ref name; in any other mode both
                // stay null, and the args apply to the top-level component.
                if (InstallMode.NESTED.equals(inDecl.getInstallMode())) {
                    // this is not the top level , and so it is nested.
                    // when this is specified, the arg ns used is 
                    // based on the current component and only used for
                    // then nested component specified 
                     parentInstCompID = parentInstComp.getID();
                     refName = inDecl.getName();
                }

                // create a CM that is valid for expanding overriden paths
                configMgr = theCG.newComponentRefManager(inComp, args, parentInstCompID, refName);
                passSafeConfigMgr = passSafeCG.newComponentRefManager(inComp, args, parentInstCompID, refName);
            }
        
            // The install path is expanded through the config manager just built, so override args
            // can change where the component is installed.
            String installDir = inComp.getInstallPath(configMgr);
            theCID.setInstallPath(installDir);
            theCID.setConfigManager(configMgr);
            theCID.setPassSafeConfigManager(passSafeConfigMgr);
            // The variable is final because the cleanup task below captures it.
            final GeneratedVariableSettingsID gvsForIC = configMgr.saveSettings();
            theCID.setGeneratedVariableSettingsID(gvsForIC);
            //if we'll run in preflight only, queue up a task to delete the generated var settings we created
            if(inState.getRunLevel().equals(RunLevel.PREFLIGHT)) {
                // The cleanup task deletes only the settings row whose ID equals gvsForIC.
                inState.getTaskInfo().addCleanupTask(new PETransaction() {
                    @Override
                    public Object execute() throws ClassMapException, PersistenceManagerException, QueryException {
                        PersistentVariableSettingsTable t = PersistentVariableSettingsTable.DEFAULT;
                        PersistentVariableSettingsTable.execute(
                                PersistentVariableSettingsTable.delete(t, PersistentVariableSettingsTable.where(PersistentVariableSettingsTable.equals(t.ID, gvsForIC))));
                        return null;
                    }
                    @Override
                    public String getTransactionIdentifier() {
                        return "cleanup gen var setting";
                    }
                });
            }
            return theCID;
        } catch (EllebexException ex) {
            // Any EllebexException raised while building or saving the config managers is rethrown
            // as a PlanExecutionException.
            throw new PlanExecutionException(ex);
        }
    }

    // throws an exception if the component cannot be installed on this
    // host
    private void verifyComponentCanBeInstalledOnHost(SummaryComponent inComp,
                                                     SummaryHost inHost)
        throws PlanExecutionException
    {
        // The component's platform name is looked up as a host set name, and the host must be a
        // member of that set.
        try {
            // This executes the query, so when we compare IDs, 
            // the hosts don't have to be physical.
            HostSetID setID = SingleHostSetQuery
                .byName(inComp.getPlatform())
                .selectSummaryView()
                .getID();

            if (!setID.contains(inHost.getID())) {
                throw new PlanExecutionException(
                    new ROXMessage("pe.COMPONENT_WRONG_HOST_SET",
                                   inComp.getName(),  inHost.getName(), inComp.getPlatform()));
            }
        } catch (PersistenceManagerException ex) {
            throw new PlanExecutionException(ex);
        } catch (RPCException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Does the work to execute the steps needed to complete the install.
     */
    private ReturnStep doDeploymentSteps(final VirtualAgent inVirtualAgent,
                                         final InstalledComponent inInstalledComp,
                                         final ExecutionState inState,
                                         final Host inThePhysicalHost,
                                         Component inComponent,
                                         final StepInfo inCurrentStep,
                                         final ExecStep[] inInstallSteps,
                                         final ConfigGenerator inNewCG,
                                         final ConfigGenerator inPasswdSafeCG,
                                         final Caller inNextCaller)
        throws PlanExecutionException, InterruptedException {
        try {
            // The install steps run inside a DeploymentScope that covers the physical host and the
            // component's resource infos.
            return (ReturnStep)
                (new DeploymentScope(inState.getResourceSubsystem(),
                                     new Host[] {inThePhysicalHost},
                                     getComponentRsrcInfos(inComponent)) {
                        public Object innerExec()
                            throws ResourceCallbackException {
                            try {
                                return MultiStepExecutor.execMultiStepsInCurrentComponent(inCurrentStep,
                                                                                          inInstallSteps,
                                                                                          inState,
                                                                                          0, // startPos
                                                                                          inVirtualAgent,
                                                                                          InstallTaskExecutor.this.getTaskExecutorFactory(null),
                                                                                          inInstalledComp,
                                                                                          inNewCG,
                                                                                          inPasswdSafeCG,
                                                                                          inNextCaller);
                            } catch (PlanExecutionException e) {
                                // innerExec may only throw ResourceCallbackException, so checked
                                // exceptions are tunnelled through it and unwrapped in the catch
                                // below.
                                throw new ResourceCallbackException(e);
                            } catch (InterruptedException e) {
                                throw new ResourceCallbackException(e);
                            }
                        }
                    }).exec();
        } catch (ResourceCallbackException e) {
            // The original PlanExecutionException or InterruptedException is rethrown unchanged,
            // so an interrupt is not turned into a plan failure.
            Throwable theThrowable = e.getInnerThrowable();
            if (theThrowable instanceof PlanExecutionException) {
                throw (PlanExecutionException) theThrowable;
            } else if (theThrowable instanceof InterruptedException) {
                throw (InterruptedException) theThrowable;
            }
            
            // Any other inner throwable is reported by wrapping the whole callback exception.
            throw new PlanExecutionException(e);
        } catch (ResourceException e) {
            throw new PlanExecutionException(e);
        }
    }

    /**
     * Records a failed install in the install DB. This runs from a finally block, so an exception
     * thrown here replaces the original one.
     */
    private void handleFailedInstall(InstalledComponent inIComp,
                                     Component inComp,
                                     ExecutionState inState)
        throws PlanExecutionException
    {
        try {
            if (Logger.isDebugEnabled(this))
                Logger.debug( (new StringBuffer("handling failed Install of "))
                              .append(inComp.getName()).toString(),
                              this);
            
            inState.getTaskInfo().getInstallDBContext().installComponentFailed(inIComp);
        } catch (CommandException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Verify that the component being installed is limited to the current host set.
     *
     * @throws PlanExecutionException that has a message loaded indicating the problem
     */
    protected void verifyComponentsLimitToHostSet(final Host inCurrentHost,
                                                  final Component inComp)
        throws PlanExecutionException
    {
        // A component without a limit-to-host-set can be installed on any host.
        if (inComp.getLimitToHostSet() == null)
            return;

        try {
            final HostSetID setID = SingleHostSetQuery
                .byName(inComp.getLimitToHostSet())
                .selectSummaryView()
                .getID();

            // The check uses the current host, which may differ from the physical host used for
            // the platform check.
            if (! setID.contains(inCurrentHost.getID())) {
                throw new PlanExecutionException(
                    new ROXMessage("pe.COMP_LIMIT_TO_HOST_SET",
                                   new String[] {inCurrentHost.getName(),
                                                 inComp.getLimitToHostSet(),
                                                 inComp.getFullName() } ));
            }
        } catch (NoResultsFoundException ex) {
            // if component depends on a hostset, then hostset must exist
            throw new PlanExecutionException(
                new ROXMessage("pe.HOST_SET_DNE_FOR_LIMIT",
                               inComp.getLocalLimitToHostSet()));
        } catch (PersistenceManagerException ex) {
            throw new PlanExecutionException(ex);
        } catch (RPCException ex) {
            throw new PlanExecutionException(ex);
        }
    }
    
    /**
     * Picks the caller from the step when it is an InstallSystemServiceStep, and from the state
     * otherwise.
     */
    private Caller getCaller(InstallStep inStep, ExecutionState inState) {
        if (inStep instanceof InstallSystemServiceStep) {
            return ((InstallSystemServiceStep) inStep).getCaller();
        } else {
            return inState.getCaller();
        }
    }
}
